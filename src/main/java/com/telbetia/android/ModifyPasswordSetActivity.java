/*
 * Runs the second step of a password reset: the user types the SMS code, a new six-character
 * password twice, and a locally generated four-digit check code. checkValid applies the format
 * rules, and then PasswordSetTask posts the reset for the phone number received in the intent
 * extra. Results come back through mHandler on the main thread. On success it shows a toast and
 * waits two seconds, then opens Login with the phone number and finishes with RESULT_OK, which
 * also closes the first step. mThread marks a pending request, so Next is ignored until
 * handleMessage clears it.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * 修改密码第二步：输入短信验证码以及新密码，并确认新密码
 */
public class ModifyPasswordSetActivity extends Activity implements View.OnClickListener {

	private EditText mEditSmsCode;
	private EditText mEditNewPsw;
	private EditText mEditConfirmNewPsw;
	private EditText mEditValidCode;
	private TextView mTvValidCode;
	private Button mBtNext;
	private Button mBtInputAgain;
	
	/**
	 * Text after the first semicolon of the server's errorString, written on the worker thread.
	 */
	private String errorString;
	private Thread mThread;
	private ProgressDialog proDialog = null;
	private static final int MSG_FAILED = 1;
	private static final int MSG_SUCESS = 2;
	/**
	 * Internal follow-up message that fires two seconds after MSG_SUCESS to move on to the login
	 * screen.
	 */
	private static final int MSG_SUCESS_LOGIN = 3;
	private static final int MSG_ERROR_UNKOWN = 4;
	
	/**
	 * Extra key that ModifyPasswordRequestActivity uses to send the phone number here; this class
	 * also passes the number on to Login under the same key.
	 */
	public static final String EXTRA_MODIFY_PHONE_NUMBER = "extra_phone_number";
	/**
	 * Also caps the SMS code field in setFilters, and checkValid separately requires the SMS code
	 * to be exactly 6 characters.
	 */
	private final int PASSWORD_LENGTH = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_psw_set);
		
		mEditSmsCode = (EditText) findViewById(R.id.editSmsCode);
		mEditNewPsw = (EditText) findViewById(R.id.editNewPsw);
		mEditConfirmNewPsw = (EditText) findViewById(R.id.editConfirmNewPsw);
		mEditValidCode = (EditText) findViewById(R.id.editValidCode);
		mTvValidCode = (TextView) findViewById(R.id.tvCode);
		mTvValidCode.setOnClickListener(this);
		mBtNext = (Button) findViewById(R.id.btnNext);
		mBtNext.setOnClickListener(this);
		mBtInputAgain = (Button) findViewById(R.id.btnInputAgain);
		mBtInputAgain.setOnClickListener(this);

		setFilters();
		// Shows a toast as soon as the screen is created.
		toast(R.string.toast_request_set_psw_sucess);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resetRandomCode();
		MobclickAgent.onResume(this);
	}
	
	private void setFilters() {
		mEditSmsCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		mEditNewPsw.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_LENGTH)});
		// The confirm field reuses the new-password filters, so both fields cap at the same
		// length.
		mEditConfirmNewPsw.setFilters(mEditNewPsw.getFilters());
		mEditValidCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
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
		if (mThread != null) {
			try {
				mThread.join(1000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCode:
			// 验证码，点击刷新
			resetRandomCode();
			break;
		case R.id.btnNext:
			// Ignores Next while a reset request thread is still alive.
			if (mThread != null && mThread.isAlive() == true) {
				break;
			}
			if (checkValid()) {
				if (proDialog == null) {
					proDialog = ProgressDialog.show(ModifyPasswordSetActivity.this,
									getString(R.string.correct_psw_set_psw),
									getString(R.string.toast_require_sms_code_repeat));
				} else {
					proDialog.show();
				}
				
				mThread = new Thread(new PasswordSetTask());
				mThread.start();
			}
			break;
		case R.id.btnInputAgain:
			// 清空填入框
			mEditNewPsw.setText("");
			mEditConfirmNewPsw.setText("");
			mEditValidCode.setText("");
			break;
		}
	}
	
	/**
	 * Checks in this order: all four fields are filled; the SMS code is exactly 6 characters; the
	 * password has PASSWORD_LENGTH characters and is neither one repeated character nor a run; the
	 * confirmation is equal; the check code equals the shown digits. The first failure is toasted
	 * and false is returned.
	 */
	private boolean checkValid() {
		boolean valid = true;
		int errorId = -1;
		String inputSmsCode = mEditSmsCode.getText().toString().trim();
		String inputNewPsw = mEditNewPsw.getText().toString().trim();
		String inputConfirmNewPsw = mEditConfirmNewPsw.getText().toString().trim();
		String inputValidCode = mEditValidCode.getText().toString().trim();
		if (!TextUtils.isEmpty(inputSmsCode) && !TextUtils.isEmpty(inputNewPsw)
				&& !TextUtils.isEmpty(inputConfirmNewPsw) && !TextUtils.isEmpty(inputValidCode)) {
			// 短信验证码须为6位
			if (inputSmsCode.length() != 6) {
				errorId = R.string.toast_error_sms_code;
			} else if (inputNewPsw.length() != PASSWORD_LENGTH || checkPasswordIsSamed(inputNewPsw) || checkPasswordIsContinuous(inputNewPsw)) {				
				errorId = R.string.toast_error_psw_format;
				mEditNewPsw.requestFocus();
			} else if (!inputNewPsw.equals(inputConfirmNewPsw)) {	//验证密码两次输入的正确性
				errorId = R.string.toast_error_psw_not_equal;
			} else if (!inputValidCode.equals(mTvValidCode.getText().toString().replace(" ", ""))) {	//验证验证码
				errorId = R.string.toast_error_code;
			}
		} else {
			errorId = R.string.toast_error_empty_one;
		}
		
		if (errorId != -1) {
			toast(errorId);
			valid = false;
		}

		return valid;
	}

	// 密码不能全一样
	private boolean checkPasswordIsSamed(String inputNewPsw) {
		boolean same = false;
		char begin = inputNewPsw.charAt(0);
		for (int i = 1; i < inputNewPsw.length(); i++) {
			char value = inputNewPsw.charAt(i);
			if (begin != value) {
				return same;
			}
		}
		return !same;
	}
	
	// 密码不能是顺子
	private boolean checkPasswordIsContinuous(String inputNewPsw) {
		boolean continuous = false;
		char begin = inputNewPsw.charAt(0);
		for (int i = 1; i < inputNewPsw.length(); i++) {
			char value = inputNewPsw.charAt(i);
			if (Math.abs(begin - value) != 1) {
				return continuous;
			}
			// Each character is compared with the one before it, not with the first.
			begin = value;
		}
		return !continuous;
	}

	/**
	 * Builds four random digits 0 to 9, each followed by a space, as the check code to retype.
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
		mEditValidCode.setText("");
		generatorRandomCode();
	}
	
	private void toast(int resId) {
		toast(getText(resId).toString(), Toast.LENGTH_SHORT);
	}

	private void toast(String hint, int duration) {
		Toast.makeText(ModifyPasswordSetActivity.this, hint, duration).show();
	}

	class PasswordSetTask implements Runnable {

		@Override
		public void run() {
			try {

				// Runs off the main thread, so every outcome is sent to mHandler, and a null
				// success field or unparsable response ends as MSG_ERROR_UNKOWN.
				String result = getData(Hollyphone.getInstance());
				String success = JSON.parseObject(result).getString("success");
				if (success.equals("true")) {
					mHandler.obtainMessage(MSG_SUCESS, success).sendToTarget();
				} else {
					// An errorString with no semicolon makes temp[1] throw, which the generic
					// catch turns into MSG_ERROR_UNKOWN.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");
					errorString = temp[1];
					mHandler.obtainMessage(MSG_FAILED, errorString).sendToTarget();
				}

			} catch (HollyphoneException e) {
				// Status 6001 is forwarded as message 6001 with the exception message as toast
				// text, and any other status gets the generic error.
				if (e.getStatusCode() == 6001) {
					mHandler.obtainMessage(6001, e.getMessage()).sendToTarget();
				} else {
					// 其它异常
					mHandler.obtainMessage(MSG_ERROR_UNKOWN).sendToTarget();
				}
			} catch (Exception e) {
				mHandler.obtainMessage(MSG_ERROR_UNKOWN).sendToTarget();
			}			
		}

	}

	/**
	 * Created as a field on the main thread, so messages are handled there and it can update
	 * views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {
			case MSG_FAILED:
				// Server errors use a long toast here, while 6001 and unknown errors use a short
				// one.
				toast(msg.obj.toString(), Toast.LENGTH_LONG);
				resetRandomCode();
				break;
			case MSG_SUCESS:
				toast(R.string.correct_psw_sucess);
				// 成功后提示
				mHandler.sendEmptyMessageDelayed(MSG_SUCESS_LOGIN, 2 * 1000);
				break;
			case MSG_SUCESS_LOGIN:
				Intent intent = new Intent(ModifyPasswordSetActivity.this, Login.class);
				intent.putExtra(ModifyPasswordSetActivity.EXTRA_MODIFY_PHONE_NUMBER, getIntent().getStringExtra(ModifyPasswordSetActivity.EXTRA_MODIFY_PHONE_NUMBER));
				// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Login instance in
				// the task, if one exists.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// 跳转登录界面
				setResult(RESULT_OK);
				finish();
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
			// Clearing mThread after any message lets a later Next click start a new request.
			mThread = null;
		}

	};

	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		// Targets the server root plus security/passwordResetImpl. contact_phone comes from the
		// intent extra rather than a field, resetPwd is the trimmed new password, randomCode is
		// the SMS code, and resetType is fixed at "1".
		String url = new StringBuilder(String.valueOf(Hollyphone.getSERVER())).append(
				"security/passwordResetImpl").toString();

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", getIntent().getStringExtra(ModifyPasswordSetActivity.EXTRA_MODIFY_PHONE_NUMBER));
		bundle.add("resetPwd", mEditNewPsw.getText().toString().trim());
		bundle.add("randomCode", mEditSmsCode.getText().toString().trim());
		bundle.add("resetType", "1");
		// The new password and the SMS code go in the form body, not in the URL that logs and proxies
		// keep.
		String rlt = hollyphone.request(ModifyPasswordSetActivity.this,url, bundle, "POST", null);
		return rlt;
	}

}
