/*
 * Collects a broadband disconnection request (name, account, contact number and original address),
 * confirms it in a dialog, and submits it to the server on a background thread. The contact number
 * is prefilled from the login preferences in onCreate. The address comes back from CityActivity
 * through onActivityResult. On submit, check() copies the field text into the String fields and
 * checkPhoneNum() validates the number; the confirm button then shows a progress dialog and starts
 * upload. upload calls getData(), reads the JSON reply and posts a message code to myHandler,
 * which dismisses the progress dialog and shows a toast.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BroadBandDeleteActivity extends Activity {

	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	
	private EditText userNamEditText = null;//姓名
	private EditText phoneNumEditText = null;//宽带账号
	private TextView addressEditText = null;//地址
	private LinearLayout addrlayout = null;
	private Button submitbButton = null;
	/**
	 * Written by upload on the worker thread before FAILED is posted, then read by myHandler on
	 * the main thread to build the failure toast.
	 */
	private String errorString = "";
	
	/**
	 * Filled by check() from the inputs; the confirmation text and getData() read these copies, so
	 * check() must run before either of them.
	 */
	private String userName = "";//姓名
	private String broadNo = "";//宽带账号
	private String phoneNum = "";//联系电话
	private String address = "";//原始地址
	private String service_type = "broadBand025";
	
	/**
	 * Message codes handled by myHandler; the literals 6001 and 9000 are used as further codes
	 * next to them.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	/**
	 * Created only when the user confirms; myHandler calls it without a null check, which works
	 * because upload is started only after it exists.
	 */
	private ProgressDialog proDialog = null;
	private AlertDialog menuDialog;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address row alone starts an activity with the layout id as request code, so this
		// accepts only the city picker's result; a cancelled or data-less result leaves the
		// address as it was.
		if (resultCode == Activity.RESULT_OK & requestCode == R.layout.broadband_delete
				& data != null) {
			addressEditText.setText(data.getStringExtra("address"));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadband_delete);
		
		iniView();
		
		// The stored login account number prefills the phone field, or empty text if none is
		// stored.
		SharedPreferences spf = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
		phoneNum = spf.getString("UserNo", "");;
		phoneNumEditText.setText(phoneNum);
		
	}
	
	@Override
	protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void iniView() {
		userNamEditText = (EditText)findViewById(R.id.band_delete_name_et);
		phoneNumEditText = (EditText)findViewById(R.id.band_delete_phone_et);
		phoneNumEditText.setEnabled(true);
		addrlayout = (LinearLayout)findViewById(R.id.delete_addrlayout);
		// Both clickable views get a listener of the same type, which tells them apart by
		// comparing the clicked view's identity.
		addrlayout.setOnClickListener(new MyListener());
		addressEditText = (TextView)findViewById(R.id.band_delete_address_et);
		submitbButton = (Button)findViewById(R.id.broadband_delete_submit);
		submitbButton.setOnClickListener(new MyListener());
	}
	
	private class MyListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v == submitbButton) {
				// check() both tests for empty fields and refreshes the String fields, so the
				// summary below shows the current input; a badly formatted number gets its own
				// toast from checkPhoneNum and no dialog.
				if (check()) {
					if(checkPhoneNum(phoneNum)){
						StringBuffer sb = new StringBuffer();
						sb.append("业务类型：" + "宽带拆机\n")
							.append("姓        名：" + userName + "\n")
							.append("宽带账号：" + broadNo + "\n")
							.append("联系方式：" + phoneNum + "\n")				
							.append("原始地址：" + address + "\n");
						
						menuDialog = new AlertDialog.Builder(BroadBandDeleteActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle(R.string.submit_comfirm)
						.setMessage(sb.toString())
						.setPositiveButton(R.string.exitConfirm1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										proDialog = ProgressDialog.show(
												BroadBandDeleteActivity.this,
												getString(R.string.update_txt1), // title
												getString(R.string.update_txt2)); // message
										// Back dismisses the progress dialog but does not stop the
										// worker thread; returning false lets the key event
										// continue.
										proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
											
											@Override
											public boolean onKey(DialogInterface dialog,
													int keyCode, KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK & event.getRepeatCount() == 0) {
													dialog.dismiss();
												}
												return false;
											}
										});
										// The network call runs off the main thread, and its
										// outcome comes back only through myHandler.
										Thread t = new Thread(upload);
										t.start();
									}
								})
						.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						})
						.create();
						menuDialog.show();
					}
				}else{
					Toast.makeText(BroadBandDeleteActivity.this, "请完善数据后再提交", Toast.LENGTH_SHORT).show();
				}
			}

			if (v == addrlayout) {
				Intent itIntent = new Intent(BroadBandDeleteActivity.this, CityActivity.class);
				startActivityForResult(itIntent, R.layout.broadband_delete);
			}
		}
		
	}
	
	
	
	/**
	 * Handles messages on the thread that created the activity, so the worker's results touch the
	 * UI on the main thread; every case first dismisses the progress dialog if it is still
	 * showing.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				String toastString = "尊敬的" + phoneNum + "用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！";
				Toast.makeText(BroadBandDeleteActivity.this, toastString, Toast.LENGTH_LONG).show();
				
				break;
			case FAILED:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(BroadBandDeleteActivity.this, errorString, Toast.LENGTH_SHORT).show();
				break;
			// Shows the exception message that upload put in msg.obj.
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(BroadBandDeleteActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			// Used for I/O and any other failure, with a fixed network error text.
			case 9000:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(BroadBandDeleteActivity.this, R.string.neterror, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private Runnable upload = new Runnable() {

		public void run() {
			try {
				String result = getData();
				// The reply must be a JSON object with a success field; if the field is missing,
				// status is null and equals throws, which the last catch turns into code 9000.
				String status = JSON.parseObject(result).getString("success");
				if (status.equals("true")) {
					Message msg = new Message();
					msg.what = SUCCESS;
					// After posting SUCCESS, the worker opens NetServiceActivity with CLEAR_TOP
					// and finishes this activity.
					myHandler.sendMessage(msg);
					Intent intent = new Intent(BroadBandDeleteActivity.this, NetServiceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// errorString is set before the message is sent, so the handler reads the new
					// text.
					errorString = JSON.parseObject(result).getString("errorString");
					Message msg = new Message();
					msg.what = FAILED;
					myHandler.sendMessage(msg);
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Only status 6001 shows the server's own message; any other status falls back to
				// the generic network toast.
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}
		}
	};
	
	private boolean check() {
		boolean flag = false;
		userName = userNamEditText.getText().toString().trim();
		// Account and contact number are both read from the phone field, so the two values are
		// always equal.
		broadNo = phoneNumEditText.getText().toString().trim();
		phoneNum = phoneNumEditText.getText().toString().trim();
		address = addressEditText.getText().toString().trim();
		
		// Any field that is empty after trimming fails the check, so whitespace-only input counts
		// as empty.
		if (!userName.equals("") && !broadNo.equals("") && !phoneNum.equals("") && !address.equals("")) {
			flag = true;
		}
		return flag;
	}
	
	private String getData() throws MalformedURLException, IOException, HollyphoneException{
		
		// Sent as a GET to the server base plus this path; parameters this request type does not
		// use are sent as empty strings.
		String url=Hollyphone.getSERVER()+"broadband/saveBroadBand";
		HollyphoneParameters params = new HollyphoneParameters();
		
		params.add("service_type", service_type);//业务类型 
		params.add("install_name",userName);// 用户名
		params.add("install_type", "");
		params.add("install_address",address);//安装地址
		params.add("telepone_number","");
		params.add("broadband_no", broadNo);//宽带账号
		params.add("move_address","");
		params.add("error_status","");//故障状态
		params.add("fault_describe","");//故障描述
		params.add("teleNoArea","");
		params.add("mobileTeleNo", phoneNum);//移动电话号码
		
		// Returns the response text that upload parses as JSON.
		String rlt = mhollyphone.request(this, url, params, "GET", null);
		return rlt;
	}
	
	/**
	 * 检测手机号码格式是否正确，不正确时提示用户
	 */
	private boolean checkPhoneNum(String str) {
		// Anchored to exactly 11 digits: 13x, 14x, 15x except 154, 17x, 18x or 19x, followed by 8
		// digits. For example, 13812345678 passes, while 15412345678 fails.
		String regex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$"; // 验证手机的正则表达式
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		// The pattern is anchored at both ends, so find() succeeds only on a full match; for
		// example, "+8613812345678" fails.
		if (m.find()) {
			return true;
		} else {
			Toast toast = Toast.makeText(this, R.string.loginPrompt6,
					Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
	}
}
