/*
 * Collects a name, a service number and a contact number, confirms them in a dialog, and submits
 * them to the server on a background thread. onCreate binds the views and pre-fills both number
 * fields with the "UserNo" value saved under Login.LOGIN_INFO. A submit click runs check, then
 * checkPhoneNum on both numbers, then shows the confirmation dialog, whose positive button opens a
 * progress dialog and starts upload. upload calls getData, reads the JSON "success" flag and posts
 * a code to myHandler, which dismisses the progress dialog and shows a toast. userName, phoneNum,
 * contactNum and errorString are shared between the UI thread and the upload thread.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppointWoSeeHBActivity extends Activity {
	
	/**
	 * Shared request client; getData sends the submission through it.
	 */
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	
	private EditText nameEditText =null;
	private EditText phoneEditText =null;
	private TextView contactNumEditText=null;
	
	private Button  submitButton=null;
	
	/**
	 * Filled by check() on every submit click and read later on the upload thread by getData.
	 */
	private String userName="";
	private String phoneNum="";
	private String contactNum="";
	/**
	 * Written by the upload thread just before it sends FAILED, so the handler toasts the server's
	 * own error text.
	 */
	private String errorString="";
	
	private AlertDialog menuDialog;
	
	/**
	 * Message codes for the handler, which also handles 6001 (a HollyphoneException with that
	 * status) and 9000 (any network or parsing failure).
	 */
	private final int  SUCCESS=1;
	private final int  FAILED=2;
	
	private ProgressDialog proDialog=null;
	
	/**
	 * Created while the activity is constructed on the UI thread, so messages posted from upload
	 * are handled there. proDialog is assigned before the upload thread starts, so it exists by
	 * the time any of these cases run.
	 */
	public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                	if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
                	String toastString = "尊敬的用户，业务办理成功后我们将会在48小时内以短信方式提醒，请稍后关注！";
                	Toast.makeText(AppointWoSeeHBActivity.this, toastString, Toast.LENGTH_LONG).show();
                    break;
                case FAILED:
                	if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
                	Toast.makeText(AppointWoSeeHBActivity.this, errorString, Toast.LENGTH_SHORT).show();
                	break;
                case 6001:
                	if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
                	// msg.obj holds the HollyphoneException message that upload attached.
                	Toast.makeText(AppointWoSeeHBActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                	break;
                case 9000:
                	if (proDialog.isShowing()) {
						proDialog.dismiss();
					}
                	Toast.makeText(AppointWoSeeHBActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
                	break;
            }
        }

    };
	
    /**
     * Back finishes the activity, and the key event is still handed to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_wo_see_hubei);
        iniView();
        // Mode 0 is private mode; when no number was stored, the default "" leaves both fields
        // empty.
        String defaultphoneNum=getSharedPreferences(Login.LOGIN_INFO,0).getString("UserNo", "");
        contactNumEditText.setText(defaultphoneNum);
        phoneEditText.setText(defaultphoneNum);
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
	
    private void iniView(){
    	nameEditText=(EditText)findViewById(R.id.wo_name_et);
    	phoneEditText=(EditText)findViewById(R.id.wo_phone_et);
    	contactNumEditText=(EditText)findViewById(R.id.wo_contact_num);
    	submitButton=(Button)findViewById(R.id.wo_submit);
    	submitButton.setOnClickListener(new MyListener());
    }
    
	private class MyListener implements View.OnClickListener {
		public void onClick(View v) {

			if (v == submitButton) {
				// check() must run first because it loads the trimmed field values that
				// checkPhoneNum and getData read.
				if (check()) {
					// Short-circuit: if the contact number fails, phoneNum is not checked, so only
					// one format toast appears.
					if (checkPhoneNum(contactNum)&&checkPhoneNum(phoneNum)) {
						StringBuffer sb = new StringBuffer();
						sb.append("业务类型：沃看湖北\n")
								.append("姓        名：").append(userName + "\n")
								.append("业务号码：").append(phoneNum + "\n")
								.append("联系电话：").append(contactNum + "\n");
						menuDialog = new AlertDialog.Builder(
								AppointWoSeeHBActivity.this)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setTitle(R.string.submit_comfirm)
								.setMessage(sb.toString())
								.setPositiveButton(R.string.exitConfirm1, new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The progress dialog is shown before the thread starts,
										// so every handler case has a dialog to dismiss.
										proDialog=ProgressDialog.show(AppointWoSeeHBActivity.this, getString(R.string.update_txt1),
												getString(R.string.update_txt2));
										proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								    		
								    		@Override
								    		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
								    			// A first Back press closes only the progress
								    			// dialog, and the upload thread keeps running, so
								    			// its result toast still appears. Returning false
								    			// leaves the key for default handling.
								    			if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
								    				dialog.dismiss();
								    			}
								    			return false;
								    		}
								    	});
										 Thread thread = new Thread(upload);
							             thread.start();
									}
								})
								.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() {
											// No action is taken here; the dialog closes on its
											// own.
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						menuDialog.show();
					}
				}
				else{
					Toast.makeText(AppointWoSeeHBActivity.this, "请完善数据后再提交",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Runs off the UI thread, so toasts and dialog changes go through myHandler; only the
	 * navigation on success is started directly.
	 */
	private Runnable upload = new Runnable() {
    
		@Override
		public void run() {
			try {
				String result=getData();
				// Any value of "success" other than "true" takes the error branch. If the key is
				// missing, equals is called on null and the NullPointerException is caught as
				// RuntimeException, giving code 9000.
				if(JSON.parseObject(result).getString("success").equals("true")){
					Message msg = new Message();
					msg.what= SUCCESS;
					myHandler.sendMessage(msg);  
					Intent intent = new Intent(AppointWoSeeHBActivity.this, AppointBusiness3GActivity.class);
					// If AppointBusiness3GActivity is already in the back stack, the activities
					// above it are cleared, and finish then removes this screen.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					AppointWoSeeHBActivity.this.finish();
				}
				else{
					errorString=JSON.parseObject(result).getString("errorString");
					Message msg = new Message();
					msg.what= FAILED;
					myHandler.sendMessage(msg);  
				}
			}catch (MalformedURLException e1) {
				myHandler.sendEmptyMessage(9000);
				e1.printStackTrace();
			} catch (IOException e3) {
				myHandler.sendEmptyMessage(9000);
				e3.printStackTrace();
			} catch (HollyphoneException e4) {
				// Other status codes and the IO exceptions report a general network error.
				if(e4.getStatusCode()==6001){
					Message msg = new Message();
					msg.what=6001;
					msg.obj=e4.getMessage();
					myHandler.sendMessage(msg); 
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e4.printStackTrace();
			} catch (RuntimeException e5) {
				myHandler.sendEmptyMessage(9000);
				e5.printStackTrace();
			}

		}
    };
	
	/**
	 * Trims all three fields into the shared fields and returns true only if none is empty; for
	 * example, a name made only of spaces trims to "" and fails.
	 */
	private boolean check() {
		userName = nameEditText.getText().toString().trim();		
		phoneNum= phoneEditText.getText().toString().trim();		
		contactNum = contactNumEditText.getText().toString().trim();
		if (!userName.equals("") && !phoneNum.equals("") && !contactNum.equals(""))
			return true;
		else
			return false;
	}
	
	private String getData() throws MalformedURLException, IOException,
	HollyphoneException {

		// The server base URL plus this path, sent as a GET with name, teleno and contactPhone.
		String url = Hollyphone.getSERVER()+"bussinessHandle/addWatchHubei";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("name", userName);
		bundle.add("teleno", phoneNum);
		bundle.add("contactPhone",contactNum);
		String method = "GET";
		String rlt = mhollyphone.request(this, url, bundle, method, null);
		return rlt;
	}	

	// Accepts 11-digit mobile numbers starting with 13x, 14x, 15x (except 154), 17x, 18x or 19x
	private boolean checkPhoneNum(String num) {
		// With ^ and $, find must match the whole string: three prefix digits plus exactly eight
		// more. "13812345678" matches, while "15412345678" and any 10- or 12-digit input fail. On
		// failure the toast is shown here, so callers show nothing more.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(num);
		if (!matcher.find()) {
			Toast toast = Toast.makeText(this, R.string.loginPrompt6,
					Toast.LENGTH_LONG);
			toast.show();
			return false;
		} else {
			return true;
		}

	}
}
