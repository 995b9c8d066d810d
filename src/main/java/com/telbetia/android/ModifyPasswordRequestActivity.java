/*
 * Runs the first step of a password reset: the user enters a phone number and retypes a locally
 * generated four-digit check code, and checkValid gates a background PasswordRequestCodeTask that
 * asks the server to send an SMS code to that number. The worker thread reports only through
 * mHandler, which runs on the main thread. mHandler dismisses the progress dialog and clears
 * mThread, then either shows an error with a fresh check code or opens ModifyPasswordSetActivity
 * with the phone number. mThread doubles as a busy flag, and when the next step returns RESULT_OK
 * this screen finishes too.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码第一步：输入注册手机号
 */
public class ModifyPasswordRequestActivity extends Activity implements View.OnClickListener {

	private EditText mEditPhoneNumber;
	private EditText mEditValideCode;
	private TextView mTvValidCode;
	private Button mBtNext;
	private Button mBtInputAgain;
	
	/**
	 * Text after the first semicolon of the server's errorString, written by the worker thread and
	 * also sent as the message object.
	 */
	private String errorString;
	/**
	 * Non-null while a request is pending: it is set in onClick and cleared in handleMessage, so a
	 * live thread blocks further Next clicks.
	 */
	private Thread mThread;
	private ProgressDialog proDialog = null;
	private static final int MSG_FIAILED = 1;
	private static final int MSG_SUCESS = 2;
	private static final int MSG_ERROR_UNKOWN = 3;
	/**
	 * Request code for ModifyPasswordSetActivity, which onActivityResult matches together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_SET_PSW_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw_request);
		
		mEditPhoneNumber = (EditText) findViewById(R.id.editPhoneNo);
		mEditValideCode = (EditText) findViewById(R.id.editValidCode);
		mTvValidCode = (TextView) findViewById(R.id.tvCode);
		mTvValidCode.setOnClickListener(this);
		mBtNext = (Button) findViewById(R.id.btnNext);
		mBtNext.setOnClickListener(this);
		mBtInputAgain = (Button) findViewById(R.id.btnInputAgain);
		mBtInputAgain.setOnClickListener(this);

		setFilters();
		initialPhoneNumberIfExist();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new check code is drawn on every resume, so the typed code is cleared and must match
		// the freshly shown digits.
		resetRandomCode();
		MobclickAgent.onResume(this);
	}

    @Override
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
		// Waits at most one second for a running request and does not stop it.
		if (mThread != null) {
			try {
				mThread.join(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();;
			}
		}
	}

	// 设置密码成功后结束本界面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ModifyPasswordSetActivity sets RESULT_OK only after a successful reset, so this step
		// closes as well and the user does not return to it.
		if (Activity.RESULT_OK == resultCode && ModifyPasswordRequestActivity.REQUEST_SET_PSW_CODE == requestCode) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initialPhoneNumberIfExist() {
		// A phone number passed as an extra takes priority. Otherwise the number saved under
		// UserNo in the login preferences is used, and its empty-string default leaves the field
		// blank.
		if (getIntent() != null) {
			// 如果电话号码被传进来，直接赋值
			String extraPhoneNo = getIntent().getStringExtra(
					ModifyPasswordSetActivity.EXTRA_MODIFY_PHONE_NUMBER);
			if (extraPhoneNo != null) {
				mEditPhoneNumber.setText(extraPhoneNo);
				return;
			}
		}
		
		String savedPhoneNo = getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE).getString("UserNo", "");
		if (!savedPhoneNo.equals("")) {
			mEditPhoneNumber.setText(savedPhoneNo);
		}
	}
	
	private void setFilters() {
		// Eleven characters fits the phone pattern in checkValid, and four fits the generated
		// check code.
		mEditPhoneNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
		mEditValideCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCode:
			// 验证码，点击刷新
			resetRandomCode();
			break;
		case R.id.btnNext:
			// Ignores Next while a request thread is still alive.
			if (mThread != null && mThread.isAlive() == true) {
				break;
			}

			if (checkValid()) {
				// The dialog is created once and shown again on later attempts, and handleMessage
				// dismisses it.
				if (proDialog == null) {
					proDialog = ProgressDialog
							.show(ModifyPasswordRequestActivity.this,
									getString(R.string.correct_psw_set_psw),
									getString(R.string.toast_require_sms_code_repeat));
				} else {
					proDialog.show();
				}
				
				mThread = new Thread(new PasswordRequestCodeTask());
				mThread.start();
			}
			break;
		case R.id.btnInputAgain:
			// 清空填入框，手机号可以编辑
			mEditPhoneNumber.setEnabled(true);
			mEditPhoneNumber.setText("");
			mEditValideCode.setText("");
			break;
		}
	}
	
	/**
	 * Returns true only when both fields are filled, the typed code equals the shown code and the
	 * phone number matches the pattern. Otherwise it toasts the first failure found and returns
	 * false.
	 */
	private boolean checkValid() {
		boolean valid = true;
		int errorId = -1;
		String inputPhoneNumber = mEditPhoneNumber.getText().toString().trim();
		String inputCode = mEditValideCode.getText().toString().trim();
		if (!TextUtils.isEmpty(inputPhoneNumber) && !TextUtils.isEmpty(inputCode)) {
			// 验证码输入错误
			if (!inputCode.equals(mTvValidCode.getText().toString().replace(" ", ""))) {
				errorId = R.string.toast_error_code;
				mTvValidCode.requestFocus();

			} else {
				// 验证手机号正则表达式
				Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$"); 
				// The pattern takes eleven digits starting 13, 14, 17, 18 or 19, or 15 followed by
				// any digit except 4, so 15412345678 fails.
				Matcher matcher = pattern.matcher(inputPhoneNumber);
				if (!matcher.find()) {
					errorId = R.string.toast_error_phone_format;
					mEditPhoneNumber.requestFocus();
				}
			}
		} else {
			errorId = R.string.toast_error_empty_both_phone_code;
		}

		if (errorId != -1) {
			toast(errorId);
			valid = false;
		}

		return valid;
	}

	/**
	 * Builds four random digits 0 to 9, each followed by a space, and shows them as the check code
	 * the user must retype.
	 */
	private void generatorRandomCode() {
		final int SIZE = 4;
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SIZE; i++) {
			sb.append(random.nextInt(10)).append(" ");
		}
		mTvValidCode.setText(sb.toString());
	}

	private void resetRandomCode() {
		mEditValideCode.setText("");
		generatorRandomCode();
	}
	
	private void toast(int resId) {
		toast(getText(resId).toString(), Toast.LENGTH_SHORT);
	}
	
	private void toast(String hint, int duration) {
		Toast.makeText(ModifyPasswordRequestActivity.this, hint, duration).show();
	}

	class PasswordRequestCodeTask implements Runnable {

		@Override
		public void run() {
			try {

				// Runs off the main thread, so every outcome is sent to mHandler as a message and
				// the UI work happens there.
				String result = getData(Hollyphone.getInstance());
				// A missing success field leaves success null, and the exception that follows is
				// caught below and ends as MSG_ERROR_UNKOWN.
				String success = JSON.parseObject(result).getString("success");
				if (success.equals("true")) {
					mHandler.obtainMessage(ModifyPasswordRequestActivity.MSG_SUCESS, success).sendToTarget();
				} else {
					// Only the text after the first semicolon is shown. An errorString with no
					// semicolon makes temp[1] throw, which also ends as MSG_ERROR_UNKOWN.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");
					errorString = temp[1];
					mHandler.obtainMessage(ModifyPasswordRequestActivity.MSG_FIAILED, errorString).sendToTarget();
				}

			} catch (HollyphoneException e) {
				// Status 6001 is forwarded as message 6001 with the exception message as toast
				// text, and any other status gets the generic error.
				if (e.getStatusCode() == 6001) {
					mHandler.obtainMessage(6001, e.getMessage()).sendToTarget();
				} else {
					// 其它异常
					mHandler.obtainMessage(ModifyPasswordRequestActivity.MSG_ERROR_UNKOWN).sendToTarget();
				}
			} catch (Exception e) {
				mHandler.obtainMessage(ModifyPasswordRequestActivity.MSG_ERROR_UNKOWN).sendToTarget();
			}			
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so it handles messages
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_FIAILED:
				toast(msg.obj.toString(), Toast.LENGTH_SHORT);
				resetRandomCode();
				break;
			case MSG_SUCESS:
				Intent intent = new Intent(ModifyPasswordRequestActivity.this, ModifyPasswordSetActivity.class);
				intent.putExtra(ModifyPasswordSetActivity.EXTRA_MODIFY_PHONE_NUMBER, 
						mEditPhoneNumber.getText().toString().trim());
				startActivityForResult(intent, REQUEST_SET_PSW_CODE);
				// 跳转到设置密码界面
				break;
			case 6001:
				toast(msg.obj.toString(), Toast.LENGTH_SHORT);
				resetRandomCode();
				break;
			case MSG_ERROR_UNKOWN:
				toast(R.string.unknowerror);
				resetRandomCode();
				break;

			}
			// Clearing mThread after any outcome lets the next Next click start a new request.
			mThread = null;
		}

	};

	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		// Sends a GET to the server root plus security/randomCodeSms with the trimmed phone number
		// as contact_phone, and returns the raw JSON text that run parses.
		String url = new StringBuilder(String.valueOf(Hollyphone.getSERVER())).append(
				"security/randomCodeSms").toString();

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", mEditPhoneNumber.getText().toString()
				.trim());
		String rlt = hollyphone.request(ModifyPasswordRequestActivity.this, url, bundle, "GET", null);
		return rlt;
	}

}
