/*
 * Collects a broadband move request (name, account, contact phone, original and new address) and
 * submits it to the server. The phone is prefilled from the login preferences, and both addresses
 * come back from CityActivity, told apart by request code. Submitting runs check(), then
 * checkPhoneNum(), then a confirm dialog whose positive button shows a progress dialog and starts
 * a thread running upload. upload calls getData() and reports the outcome to myHandler, which
 * dismisses the progress dialog and shows a toast on the main thread. The string fields are
 * shared: check() fills them on the UI thread and the worker thread reads them.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

public class BroadBandMoveActivity extends Activity {
	private AlertDialog menuDialog;
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private EditText userNamEditText = null;
	private EditText broadNoEditText = null;
	private EditText phoneNumEditText = null;
	private TextView addressEditText = null;
	private TextView newaddressEditText = null;
	private LinearLayout orgadd_layoutLayout = null;
	private LinearLayout newadd_layoutLayout = null;
	private Button submitbButton = null;
	/**
	 * Written by the upload thread just before it sends FAILED, so the handler shows the server's
	 * latest error text.
	 */
	private String errorString = "";
	private String userName = "";
	private String broadNo = "";
	private String phoneNum = "";
	private String address = "";
	private String newaddress = "";
	/**
	 * Fixed value sent as the service_type parameter on every submission.
	 */
	private String service_type = "broadBand026";
	/**
	 * SUCCESS (1) and FAILED (2) share myHandler's switch with the literal codes 6001 and 9000, so
	 * they must stay distinct from those.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	/**
	 * Created in the confirm button's click before the upload thread starts, so every message that
	 * myHandler receives finds it set.
	 */
	private ProgressDialog proDialog = null;

	/**
	 * 监听Back键按下事件，按下时关闭当前界面，并继续交给父类处理。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 地址选择返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request codes are layout ids reused only as distinct numbers: broadband_result marks
		// the original-address picker and chatting the new-address picker, matching the calls in
		// MyListener. A cancelled pick leaves the text unchanged.
		if ((data != null) & (resultCode == RESULT_OK)
				& (requestCode == R.layout.broadband_result)) {
			addressEditText.setText(data.getStringExtra("address"));

		}

		if ((data != null) & (resultCode == RESULT_OK)
				& (requestCode == R.layout.chatting)) {
			newaddressEditText.setText(data.getStringExtra("address"));

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadband_move);
		iniView();
		// 获取SharedPreferences对象
		SharedPreferences read = getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE);
		// 使用getString方法获得value，注意第2个参数是value的默认值
		phoneNum = read.getString("UserNo", "");
		// If no login has saved "UserNo", the default "" leaves the field empty and check() will
		// reject it.
		phoneNumEditText.setText(phoneNum);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置暂停时调用的方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void iniView() {
		userNamEditText = (EditText) findViewById(R.id.band_move_name_et);
		broadNoEditText = (EditText) findViewById(R.id.band_move_bandno_et);
		phoneNumEditText = (EditText) findViewById(R.id.band_move_phone_et);
		// Kept editable so the user can give a contact number other than the login one.
		phoneNumEditText.setEnabled(true);
		addressEditText = (TextView) findViewById(R.id.band_org_address_et);
		newaddressEditText = (TextView) findViewById(R.id.band_move_address_et);
		orgadd_layoutLayout = (LinearLayout) findViewById(R.id.move_orgaddr_layout);
		newadd_layoutLayout = (LinearLayout) findViewById(R.id.move_newaddr_layout);
		orgadd_layoutLayout.setOnClickListener(new MyListener());
		newadd_layoutLayout.setOnClickListener(new MyListener());

		submitbButton = (Button) findViewById(R.id.broadband_move_submit);
		submitbButton.setOnClickListener(new MyListener());

	}

	/**
	 * Trims all five inputs into the shared fields, even when the result is false, and returns
	 * false if any is empty. For example, a name of "   " trims to "" and fails.
	 */
	private boolean check() {
		userName = userNamEditText.getText().toString().trim();
		broadNo = broadNoEditText.getText().toString().trim();
		phoneNum = phoneNumEditText.getText().toString().trim();
		address = addressEditText.getText().toString().trim();
		newaddress = newaddressEditText.getText().toString().trim();

		if (userName.equals("") || broadNo.equals("") || phoneNum.equals("")
				|| address.equals("") || newaddress.equals("")) {

			return false;
		}

		else {
			return true;
		}

	}

	/**
	 * Runs on the main thread, so only it touches the dialogs and toasts. The upload thread
	 * reaches it only through messages.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// 关闭ProgressDialog
				if (proDialog.isShowing()) {

					proDialog.dismiss();
				}
				// phoneNum is the value check() stored before submission.
				String toastString = "尊敬的" + phoneNum + "用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！";
				Toast.makeText(BroadBandMoveActivity.this, toastString,
						Toast.LENGTH_LONG).show();
				break;

			case FAILED:
				// 关闭ProgressDialog
				if (proDialog.isShowing()) {

					proDialog.dismiss();
				}
				Toast.makeText(BroadBandMoveActivity.this, errorString,
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				// 关闭ProgressDialog
				if (proDialog.isShowing()) {

					proDialog.dismiss();
				}
				Toast.makeText(BroadBandMoveActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();

				break;
			// Code 9000 is sent for any failure in upload that has no more specific message.
			case 9000:
				// 关闭ProgressDialog
				if (proDialog.isShowing()) {

					proDialog.dismiss();
				}
				Toast.makeText(BroadBandMoveActivity.this, R.string.nodata,
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
	private Runnable upload = new Runnable() {
		public void run() {
			try {
				String result = BroadBandMoveActivity.this.getData();

				// If the response has no "success" key, getString returns null and equals throws,
				// which the final catch turns into code 9000. Invalid JSON also ends there.
				if (JSON.parseObject(result).getString("success").equals("true")) {

					Message msg = new Message();
					msg.what = SUCCESS;
					myHandler.sendMessage(msg);

					// The SUCCESS message is queued first, so the toast still shows after this
					// screen finishes. CLEAR_TOP returns to an existing NetServiceActivity instead
					// of stacking another.
					Intent it0 = new Intent(BroadBandMoveActivity.this,
							NetServiceActivity.class);
					it0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it0);
					BroadBandMoveActivity.this.finish();

				} else {

					// Set before the message is sent so the handler reads this value, not an
					// earlier one.
					errorString = JSON.parseObject(result).getString(
							"errorString");

					Message msg = new Message();
					msg.what = FAILED;
					myHandler.sendMessage(msg);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Status 6001 is shown with the exception message as its text. Other statuses
				// get the generic message.
				if (e.getStatusCode() == 6001) {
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

	/**
	 * 按钮监听
	 */
	private class MyListener implements OnClickListener {
		public void onClick(View v) {
			// One listener class serves the submit button and both address rows, telling them
			// apart by comparing the view that was clicked.
			if (v == submitbButton) {
				if (check()) {
					// checkPhoneNum shows its own toast on failure, so there is no else branch
					// here.
					if (checkPhoneNum(phoneNum)) {

						// The summary uses the values check() has just refreshed, so the user
						// confirms exactly what getData() will send.
						StringBuffer sb = new StringBuffer();
						sb.append("业务类型：宽带移机\n");
						sb.append("姓        名：" + userName + "\n");
						sb.append("宽带账号：" + broadNo + "\n");
						sb.append("联系方式：" + phoneNum + "\n");
						sb.append("原始地址：" + address + "\n");
						sb.append("移至地址：" + newaddress + "\n");
						menuDialog = new AlertDialog.Builder(
								BroadBandMoveActivity.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(R.string.submit_comfirm)
								.setMessage(sb.toString())
								.setPositiveButton(R.string.exitConfirm1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												proDialog = ProgressDialog
														.show(BroadBandMoveActivity.this,
																getString(R.string.update_txt1),
																getString(R.string.update_txt2));
												proDialog
														.setOnKeyListener(new OnKeyListener() {

															@Override
															public boolean onKey(
																	DialogInterface dialog,
																	int keyCode,
																	KeyEvent event) {
																// The first back press only dismisses the progress
																// dialog. The upload thread keeps running, and the
																// handler's isShowing checks allow for the dialog
																// already being gone. Returning false passes the key
																// on.
																if (keyCode == KeyEvent.KEYCODE_BACK
																		&& event.getRepeatCount() == 0) {
																	dialog.dismiss();
																}
																return false;
															}
														});

												// Each confirmation starts a new thread, so
												// confirming twice sends two requests.
												Thread mythread = new Thread(
														upload);
												mythread.start();

											}
										})
								.setNegativeButton(R.string.exitConfirm2,
										new DialogInterface.OnClickListener() {
											// Nothing to do, because the dialog closes itself when
											// either button is pressed.
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						menuDialog.show();

					}

				} else {
					Toast.makeText(BroadBandMoveActivity.this, "请完善数据后再提交", Toast.LENGTH_SHORT)
							.show();
				}
			}

			// Both rows open the same picker. Only the request code tells onActivityResult which
			// field to fill.
			if (v == orgadd_layoutLayout) {
				// 选择原始地址

				 Intent itIntent = new Intent(BroadBandMoveActivity.this,
				 CityActivity.class);
				 startActivityForResult(itIntent,
				 R.layout.broadband_result);

			}
			if (v == newadd_layoutLayout) {
				// 选择移至地址

				 Intent itIntent = new Intent(BroadBandMoveActivity.this,
				 CityActivity.class);
				 startActivityForResult(itIntent,
				 R.layout.chatting);


			}

		}
	}

	/**
	 * Blocking call, run on the upload thread. It appends the save path to the server base and
	 * sends every field as a GET parameter, with the unused ones as empty strings. It returns the
	 * raw response text for upload to parse.
	 */
	private String getData() throws MalformedURLException, IOException,
			HollyphoneException {

		String url = Hollyphone.getSERVER() + "broadband/saveBroadBand";

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("service_type", service_type);
		bundle.add("install_name", userName);
		bundle.add("install_type", "");
		bundle.add("install_address", address);
		bundle.add("telepone_number", "");
		bundle.add("broadband_no", broadNo);
		bundle.add("move_address", newaddress);
		bundle.add("error_status", "");
		bundle.add("fault_describe", "");
		bundle.add("teleNoArea", "");
		bundle.add("mobileTeleNo", phoneNum);

		String rlt = mhollyphone.request(this, url, bundle, "GET", null);
		return rlt;

	}

	/** 验证手机号 */
	private boolean checkPhoneNum(String num) {
		boolean returnFlag = true;
		// 验证
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(num);

		// With ^ and $ anchoring the pattern, find() succeeds only when the whole string matches.
		if (!m.find()) {
			Toast toast = Toast.makeText(BroadBandMoveActivity.this,
					R.string.loginPrompt6, Toast.LENGTH_LONG);
			toast.show();
			returnFlag = false;
		}

		return returnFlag;
	}

}
