/*
 * Runs a broadband installation booking form that collects a name, an install type from a spinner,
 * a mobile number prefilled from the login preferences, and an address returned by CityActivity.
 * Submitting first validates the fields and the number, then shows a confirmation dialog.
 * Confirming shows a progress dialog and starts the upload runnable on a new thread, which calls
 * the server through Hollyphone. The runnable reports back to myHandler with the codes SUCCESS,
 * FAILED, 9000 or 6001. The input fields and errorString are written by check, the spinner
 * listener and the worker thread, and are later read by getData and the handler.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class BroadBandInstallActivity extends Activity {
	/** 获取HollyPhone的实例 */
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private EditText nameEditText = null;
	private Spinner typeSpinner = null;
	private EditText phoneEditText = null;
	private TextView addressEditText = null;
	private Button submitButton = null;
	// 用户名
	private String userName = "";
	// 手机号码
	private String phoneNum = "";
	// 预约装机的类型
	private String installTypeString = "";
	// 安装的地址
	private String address = "";
	// 业务类型
	private String service_type = "broadBand024";
	// 接口返回失败时，错误提示
	private String errorString = "";
	// 成功
	private final int SUCCESS = 1;
	// 失败
	private final int FAILED = 2;
	// 提示信息
	private AlertDialog menuDialog;
	// 进度框
	private ProgressDialog proDialog = null;
	private LinearLayout addrLayout = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadband_install);
		iniView();
		// Defaults to an empty string when no "UserNo" is stored; the field stays editable, and
		// check() later replaces phoneNum with whatever the field holds.
		phoneNum = this.getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE).getString("UserNo", "");
		phoneEditText.setText(phoneNum);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Uses the same result code that upload sets after a successful submit.
		this.setResult(R.id.ivr_item_title);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the layout id passed to startActivityForResult in MyListener. The
		// non-short-circuit & evaluates every operand, which is harmless here because data is only
		// dereferenced inside the block.
		if (resultCode == RESULT_OK & requestCode == R.layout.broadband_install
				& data != null) {
			addressEditText.setText(data.getStringExtra("address"));
		}
	}

	/**
	 * 初始化界面组件
	 */
	private void iniView() {
		nameEditText = (EditText) findViewById(R.id.band_install_name_et);
		typeSpinner = (Spinner) findViewById(R.id.spinner_bandinstall_type);
		// Must follow the findViewById above, because setSpinner uses typeSpinner.
		setSpinner();
		phoneEditText = (EditText) findViewById(R.id.band_install_phone_et);
		phoneEditText.setEnabled(true);
		addressEditText = (TextView) findViewById(R.id.band_install_address_et);
		submitButton = (Button) findViewById(R.id.broadband_install_submit);
		// Each view gets its own MyListener, and onClick tells the views apart by identity.
		submitButton.setOnClickListener(new MyListener());
		addrLayout = (LinearLayout) findViewById(R.id.install_address_layout);
		addrLayout.setOnClickListener(new MyListener());

	}

	/**
	 * spinner的初始化
	 */
	private void setSpinner() {
		CharSequence[] seq = { "请选择装机类型", "ADSL", "光纤", "LAN" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Maps the list position to the code that is sent. Position 0 is the prompt and
				// leaves installTypeString empty, so check() fails. For example, choosing "光纤"
				// (position 2) stores "broadBand043".
				switch (position) {
				case 0:
					installTypeString = "";
					break;
				case 1:
					installTypeString = "broadBand042";
					break;
				case 2:
					installTypeString = "broadBand043";
					break;
				case 3:
					installTypeString = "broadBand044";
					break;
				default:
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 监听器
	 * 
	 */
	private class MyListener implements View.OnClickListener {
		public void onClick(View v) {
			if (v == submitButton) {
				// check() must run first, because it refreshes phoneNum from the field.
				// checkPhoneNum shows its own toast on failure, so there is no else branch for it.
				if (check()) {
					if (checkPhoneNum(phoneNum)) {
						// 弹出提示框供用户选择
						StringBuffer sb = new StringBuffer();
						// The summary shows the spinner's visible label, not the install type code
						// that is sent.
						sb.append("业务类型：宽带报装\n")
								.append("姓        名：").append(userName + "\n")
								.append("装机类型：")
								.append(typeSpinner.getSelectedItem().toString()
										+ "\n").append("联系电话：")
								.append(phoneNum + "\n").append("装机地址：")
								.append(address + "\n");
						menuDialog = new AlertDialog.Builder(
								BroadBandInstallActivity.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(R.string.submit_comfirm)
								.setMessage(sb.toString())
								.setPositiveButton(
										R.string.exitConfirm1,
										new android.content.DialogInterface.OnClickListener() {

											
											public void onClick(
													DialogInterface dialog,
													int which) {
												proDialog = ProgressDialog
														.show(
																BroadBandInstallActivity.this,
																getString(R.string.update_txt1),
																getString(R.string.update_txt2));
												proDialog
														.setOnKeyListener(new DialogInterface.OnKeyListener() {
															
															public boolean onKey(
																	DialogInterface dialog,
																	int keyCode,
																	KeyEvent event) {
																// Back only dismisses the progress dialog, and
																// returning false leaves normal key handling in
																// place. The upload thread keeps running, and the
																// handler checks isShowing before dismissing.
																if (keyCode == KeyEvent.KEYCODE_BACK
																		&& event.getRepeatCount() == 0) { // 监听返回键
																	dialog.dismiss();
																}
																return false;
															}
														});
												// Runs the network request off the UI thread;
												// proDialog is assigned before the thread starts, so
												// the handler never sees it null.
												Thread thread = new Thread(upload);
												thread.start();
											}
										})
								.setNegativeButton(
										R.string.exitConfirm2,
										new android.content.DialogInterface.OnClickListener() {
											
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						menuDialog.show();
					}

				} else {
					Toast.makeText(BroadBandInstallActivity.this,
							"请完善数据后再提交", Toast.LENGTH_SHORT).show();
				}
			}
			if (v == addrLayout) {
				Intent itIntent = new Intent(BroadBandInstallActivity.this,
						CityActivity.class);
				startActivityForResult(itIntent, R.layout.broadband_install);
			}
		}

	}

	/**
	 * 验证用户的输入是否有效
	 * 
	 * @return true,验证通过 false,验证失败
	 */
	private boolean check() {
		// Stores the trimmed values in fields that getData reads later on the worker thread; a
		// value made only of spaces counts as empty.
		userName = nameEditText.getText().toString().trim();
		phoneNum = phoneEditText.getText().toString().trim();
		address = addressEditText.getText().toString().trim();
		if (!userName.equals("") && !phoneNum.equals("")
				&& !installTypeString.equals("") && !address.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 封装用户的输入和接口调用
	 * 
	 * @return 接口返回值
	 * @throws IOException
	 * @throws MalformedURLException
	 * @throws HollyphoneException
	 */
	private String getData() throws MalformedURLException, IOException,
			HollyphoneException {
		// The endpoint path is appended to the server base. The form's values are sent as a GET
		// request, and parameters this form doesn't collect are sent as empty strings.
		String url = Hollyphone.getSERVER()
				+ "broadband/saveBroadBand";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("service_type", service_type);
		bundle.add("install_name",userName);
		bundle.add("install_type",installTypeString);
		bundle.add("install_address",address);
		bundle.add("telepone_number","");
		bundle.add("broadband_no","");
		bundle.add("move_address","");
		bundle.add("error_status","");
		bundle.add("fault_describe","");
		bundle.add("teleNoArea","");
		bundle.add("mobileTeleNo",phoneNum);
		String rlt = mhollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * 验证输入的号码是否符合要求
	 * 
	 * @param num
	 * @return true 验证通过 false 验证失败
	 */
	private boolean checkPhoneNum(String num) {
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(num);
		if (matcher.find()) {
			return true;
		} else {
			Toast toast = Toast.makeText(BroadBandInstallActivity.this,
					R.string.loginPrompt6, Toast.LENGTH_LONG);
			toast.show();
		}
		return false;
	}

	/**
	 * 消息处理器
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Created during field initialisation with the no-argument constructor, so it runs on
			// the thread that created the activity. Each branch dismisses the progress dialog only
			// if it is still showing.
			switch (msg.what) {
			case SUCCESS:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				String toastString = "尊敬的"+phoneNum+"用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！";
				Toast.makeText(BroadBandInstallActivity.this, toastString,
						Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(BroadBandInstallActivity.this, errorString,
						Toast.LENGTH_SHORT).show();
				break;
			case 9000:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(BroadBandInstallActivity.this, R.string.nodata,
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// obj carries the HollyphoneException message placed there by upload.
				Toast.makeText(BroadBandInstallActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 信息上传线程：封装用户输入，并调用接口
	 */
	private Runnable upload = new Runnable() {
		public void run() {
			try {
				String result = getData();
				// The response must be a JSON object whose "success" value is the string "true".
				// If the key is missing, getString returns null, and the equals call throws an
				// exception that the last catch reports as 9000.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					Message msg = new Message();
					msg.what = SUCCESS;
					myHandler.sendMessage(msg);
					// Runs on the worker thread right after SUCCESS is posted; the toast is still
					// shown, because the handler holds the activity as its context.
					setResult(R.id.ivr_item_title);	//提交申请成功
					finish();
				} else {
					// Assigned before FAILED is sent, so the handler's toast reads the server's
					// error text.
					errorString = JSON.parseObject(result).getString("errorString");
					Message msg = new Message();
					msg.what = FAILED;
					myHandler.sendMessage(msg);

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both URL and I/O failures show the nodata string.
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Status 6001 shows the server's message. Other Hollyphone errors and I/O errors
				// are reported as code 9000.
				if(e.getStatusCode()==6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}
		}

	};
}
