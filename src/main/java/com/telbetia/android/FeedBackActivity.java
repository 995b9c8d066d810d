/*
 * Collects a feedback text and a question type and posts them to the server's
 * feedBackManager/addFeedBack endpoint. onCreate wires the views, fills the contact number from
 * the login preferences and the text from an optional "defaultTxt" extra, and the spinner listener
 * keeps questionType current. Submitting validates the text, starts a submitFeedBack worker thread
 * and shows a progress dialog. The worker reports back through mHandler, which dismisses the
 * dialog and either finishes the screen on success or shows an error toast.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

/**
 * <p>
 * Description: 工单反馈页面
 * </p>
 * */
public class FeedBackActivity extends Activity {
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private ProgressDialog proDialog = null;
	private TextView userPhoneNu = null;
	private Button submitButton = null;
	private Button resetButton = null;
	private TextView feedbackEditText = null;
	private Spinner issueType;
	/**
	 * Stays empty until the spinner's onItemSelected runs, and is sent with whatever value it
	 * holds at submit time.
	 */
	private String questionType = "";
	private String feedContent = "";
	/**
	 * Message code for a successful submission; mHandler treats every other code except 6001 as a
	 * failure.
	 */
	private final int SHOW = 9;
	private String defaultTxt = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		userPhoneNu = (TextView) findViewById(R.id.contact_num);
		submitButton = (Button) findViewById(R.id.feedback_submit);
		resetButton = (Button) findViewById(R.id.feedback_reset);
		feedbackEditText = (TextView) findViewById(R.id.feedback_content);
		// 不为空显示输入内容
		Bundle mBundle = this.getIntent().getExtras();
		// Extras are optional; without them the text box keeps its layout default.
		if(mBundle != null) {
			defaultTxt = mBundle.getString("defaultTxt");
			feedbackEditText.setText(defaultTxt);
		}
		SharedPreferences userinfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userinfo.getString("UserNo", "");		
		userPhoneNu.setText(userNo);
		issueType = (Spinner) findViewById(R.id.spinner_issue_type);
		setSpinner();	
		submitButton.setOnClickListener(new submitOnclickListener());
		resetButton.setOnClickListener(new resetOnclickListener());
		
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	  /*
     * 返回键点击监听
     * */
    @Override
    public void onBackPressed() {
  	// Uses the same result code that mHandler sets after a successful submit.
  	setResult(R.id.ivr_item_title); 
        this.finish();
         
    }
	/**
	 * Runs on the worker thread. It reads the contact number from the login preferences rather
	 * than from the on-screen field, sends it with the current questionType and feedContent as GET
	 * parameters, and returns the raw response body.
	 */
	private String sendData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "feedBackManager/addFeedBack";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences loginInfo = this.getSharedPreferences(
				Login.LOGIN_INFO, Activity.MODE_PRIVATE);
		String userNo = loginInfo.getString("UserNo", "");
		bundle.add("questionType", questionType);
		bundle.add("contactPhone", userNo);
		bundle.add("feedContent", feedContent);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	// 问题类型
	private void setSpinner() {
		CharSequence[] seq = { "对本客户端的改进建议",
				"其他意见" };
		ArrayAdapter<CharSequence> adapterType = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, seq);
		// 设置下拉列表的风格

		adapterType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		issueType.setAdapter(adapterType);

		issueType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// 一般在这里写逻辑啊 因为点任何一个选项 都会执行这个方法
						switch (position) {
						case 0:
							questionType = "1";
							break;
						case 1:
							questionType = "2";
							break;						
						default:
							break;
						}
					}

					
					public void onNothingSelected(AdapterView<?> parent) {
						// 没有选择任何项的时候调用的方法
					}
				});

	}

	private class submitOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			feedContent = String.valueOf(feedbackEditText.getText());
			// 直接发送
			if (feedContent.equals("")) {
				// 提示信息
				Toast toast = Toast.makeText(FeedBackActivity.this,
						"建议内容不能为空！",
						Toast.LENGTH_LONG);
				toast.show();
			} else if (feedContent.length() > 300) {
				Toast toast = Toast.makeText(FeedBackActivity.this,
						"建议内容不能超过300个字！",
						Toast.LENGTH_LONG);
				toast.show();				
			} else {
				// Starting the thread before proDialog is assigned still works. mHandler runs on
				// the main thread, so no result is handled until this onClick returns and
				// proDialog is set.
				Thread thread = new Thread(new submitFeedBack());
				thread.start();
				proDialog = ProgressDialog.show(FeedBackActivity.this, "提交建议",
						"正在提交...请稍候...");
				// Back only dismisses the progress dialog; the request thread keeps running and
				// its result still reaches mHandler.
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							// 处理取消的操作
							dialog.dismiss();

						}

						// Returning false leaves the key event to the dialog's default handling as
						// well.
						return false;
					}
				});
			}
		}
	}

	private class resetOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			feedbackEditText.setText("");
		}
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				proDialog.dismiss();
				Toast toast = Toast.makeText(FeedBackActivity.this, "提交成功！",
						Toast.LENGTH_LONG);
				toast.show();
				feedbackEditText.setText("");
				setResult(R.id.ivr_item_title); 
		        FeedBackActivity.this.finish();
		        
				
				break;
			// 6001 carries the server's message text in msg.obj, which submitFeedBack sets.
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(FeedBackActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			// Handles both 9000 and the code 0 of an unset Message, which run sends when "success"
			// is not "true".
			default:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast tf = Toast.makeText(FeedBackActivity.this, "提交失败！",
						Toast.LENGTH_LONG);
				tf.show();				
				break;
			}
		};
	};

	private class submitFeedBack implements Runnable {
		public void run() {
			try {
				String result = sendData(mhollyphone);
				String sendFlag = JSON.parseObject(result).getString("success");
				Message msg = new Message();
				// For example, a response of {"success":"false"} leaves msg.what at 0, and
				// mHandler reports that as a failure.
				if (sendFlag.equals("true")) {
					msg.what = SHOW;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Only status 6001 passes the exception message on to the user; every other status
				// becomes the generic 9000 failure.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}

		}
	}
}
