/*
 * An Android screen takes a name, service number, contact number and delivery address for a data
 * sub-card appointment and sends them to the server. Both phone fields are prefilled from the
 * saved login number, and the address is filled by a city picker through onActivityResult.
 * Submitting validates the fields, asks for confirmation, shows a progress dialog and runs upload
 * on a new thread. That thread reads the values stored by check() and reports back by message
 * codes to myHandler, which closes the progress dialog and shows a toast.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class AppointDataCardActivity extends Activity{
	
	private AlertDialog menuDialog;
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private EditText dataCardName = null;
	private EditText businessNum = null;
	private TextView addressEditText = null;
	private TextView contactNum = null;
	private Button submitButton = null;
	
	/**
	 * Filled by check() on each submit click and read later by getData on the worker thread, so
	 * the values sent are those from the click, even if the fields change before confirmation.
	 */
	private String userName = "";
	private String phoneNum = "";
	private String contactNumString = "";
	private String address = "";
	
	/**
	 * Written by the worker thread just before it posts FAILED; the handler reads it to build the
	 * toast.
	 */
	private String errorString = "";
	
	/**
	 * Message codes for myHandler; the codes 6001 and 9000 are used as plain literals instead.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	
	private ProgressDialog proDialog = null;
	private LinearLayout addrLayout = null;
	
	/**
	 * Back finishes the activity, and the key event is then still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_data_card);
		iniView();
		
		SharedPreferences spPreferences = getSharedPreferences(
	    		Login.LOGIN_INFO,
				Activity.MODE_PRIVATE);
	    // Falls back to an empty string when no login number is stored, leaving both phone fields
	    // blank.
	    String defaultphoneNum = spPreferences.getString("UserNo", "");
	    
	    contactNum.setText(defaultphoneNum);
	    businessNum.setText(defaultphoneNum);
	}
	
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the broadband_install layout id, the same value passed to
		// startActivityForResult when the address row is tapped.
		if (resultCode == Activity.RESULT_OK & requestCode == R.layout.broadband_install & data != null) {
			addressEditText.setText(data.getStringExtra("address"));
		}
	}

	private void iniView() {
		dataCardName = (EditText) findViewById(R.id.appointment_business_et_name);
		businessNum = (EditText) findViewById(R.id.appointment_business_et_phone);
		contactNum = (EditText) findViewById(R.id.appointment_business_et_contactnum);
		addressEditText = (TextView) findViewById(R.id.appointment_business_et_address);
		submitButton = (Button) findViewById(R.id.data_card_submit);
		// One MyListener class serves both the submit button and the address row, and tells them
		// apart by the clicked view.
		submitButton.setOnClickListener(new MyListener());
		
		addrLayout = (LinearLayout) findViewById(R.id.appointment_business_ll_address);
		addrLayout.setOnClickListener(new MyListener());
	}
	
	/**
	 * Trims and stores all four fields as a side effect, and returns true only if none is empty.
	 */
	private boolean check() {
		userName = dataCardName.getText().toString().trim();
		phoneNum = businessNum.getText().toString().trim();
		contactNumString = contactNum.getText().toString().trim();
		address = addressEditText.getText().toString().trim();
		
		return !userName.equals("") && !phoneNum.equals("") && !contactNumString.equals("") && !address.equals("");
	}
	
	private class MyListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v == submitButton) {
				if (check()) {
					// checkPhoneNum shows its own toast on failure; since && short-circuits, a bad
					// contact number stops the check before the service number is tested, so at
					// most one toast appears.
					if (checkPhoneNum(contactNumString) && checkPhoneNum(phoneNum)) {
						// Only addresses containing the string 武汉 go on to confirmation; any other
						// address gets a toast and nothing is sent.
						if (address.contains("武汉")) {
							StringBuffer sb = new StringBuffer();
				            sb.append("业务类型：数据副卡\n")
				                    .append("姓        名：").append(userName + "\n")
				                    .append("业务号码：").append(phoneNum + "\n")
				                    .append("联系电话：").append(contactNumString + "\n")
				                    .append("配送地址：").append(address + "\n");
							menuDialog = new AlertDialog.Builder(AppointDataCardActivity.this).setIcon(
									android.R.drawable.ic_dialog_info).setTitle(R.string.submit_comfirm)
									.setMessage(sb.toString()).setPositiveButton(R.string.exitConfirm1, new DialogInterface.OnClickListener() {
										
										public void onClick(DialogInterface dialog, int which) {
											// proDialog is first assigned here, and every handler
											// branch dereferences it, so the handler relies on
											// this dialog having been shown before any message
											// arrives.
											proDialog = ProgressDialog.show(AppointDataCardActivity.this,getString(R.string.update_txt1),getString(R.string.update_txt2));
									    	proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													// Back closes only the progress dialog; the upload
													// thread keeps running and its result is still
													// handled. Returning false does not consume the key.
													if(keyCode ==   KeyEvent.KEYCODE_BACK   &&   event.getRepeatCount()   ==   0){
														dialog.dismiss();
											        }
													return false;
												}
											});
									    	
									    	// The network request runs off the main thread;
									    	// results come back only through myHandler.
									    	Thread th = new Thread(upload);
											th.start();
										}
									}).setNegativeButton(R.string.exitConfirm2,
											new DialogInterface.OnClickListener() {
												
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create();
							menuDialog.show();
						}
						else {
							Toast.makeText(AppointDataCardActivity.this, "很抱歉，暂仅对武汉用户办理预约！",
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(AppointDataCardActivity.this, "请完善数据后再提交", Toast.LENGTH_SHORT)
					.show();
				}
			}
			// Checked as a separate if, so this branch reacts only to the address row.
			if (v == addrLayout) {
				Intent itIntent = new Intent(AppointDataCardActivity.this, CityActivity.class);
				startActivityForResult(itIntent, R.layout.broadband_install);
			}
		}
		
	}
	
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		
		// The four stored fields go to the server as parameters of a GET request.
		String url = Hollyphone.getSERVER() + "bussinessHandle/addDeputyCard";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("name", userName);
		bundle.add("teleno", phoneNum);
		bundle.add("address", address);
		bundle.add("contactPhone", contactNumString);

		String rlt = mhollyphone.request(
				AppointDataCardActivity.this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * 联系电话验证
	 */
	private boolean checkPhoneNum(String num) {
		// The whole string must match: 11 digits starting with 13x, 14x, 15x (except 154), 17x, 18x
		// or 19x. For example, 13912345678 passes, while 15412345678 fails.
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(num);
		// The pattern is anchored with ^ and $, so find() succeeds only when the whole string
		// matches.
		if (m.find()) {
			return true;
		} else {
			Toast toast = Toast.makeText(this,
					R.string.loginPrompt6, Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
	}
	
	private Runnable upload = new Runnable() {

		// Runs on the thread started after confirmation; each outcome ends with exactly one
		// message posted to myHandler.
		public void run() {
			try {
				String result = getData();
				
				// The response is parsed as JSON, and only a success field equal to the string
				// true counts as success.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					Message msg = new Message();
					msg.what = SUCCESS;
					
					// SUCCESS is posted before the activity navigates away, so the success toast
					// is queued on the main thread first.
					myHandler.sendMessage(msg);
					
					Intent intent = new Intent(AppointDataCardActivity.this, AppointBusiness3GActivity.class);
					// CLEAR_TOP brings the 3G appointment screen forward, and finish() then closes
					// this form.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				else {
					// errorString must be set before the message is sent, since the handler reads
					// it when handling FAILED.
					errorString = JSON.parseObject(result).getString("errorString");
					Message msg = new Message();
					msg.what = FAILED;
					myHandler.sendMessage(msg);
				}
				
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Network and URL failures all become code 9000, which shows the generic no-data
				// toast.
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// For status 6001 the exception message travels as msg.obj, and case 6001 in
				// myHandler shows it. Other status codes become message 9000.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e){
				// Any other exception, such as a response that fails to parse or lacks the success
				// field, also ends as code 9000.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}
		}
		
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch dialogs and toasts.
	 */
	public Handler myHandler = new Handler() {
        
    	public void handleMessage(Message msg) {   
    		super.handleMessage(msg);
    		switch (msg.what) {  
            case SUCCESS:  
            	
            	// Every branch first closes the progress dialog if it is still showing, since back
            	// may already have dismissed it.
            	if (proDialog.isShowing())
        			proDialog.dismiss();
            	
            	String toastString = "尊敬的用户，业务办理成功后我们将会在48小时内以短信方式提醒，请稍后关注！";
        		Toast.makeText(AppointDataCardActivity.this, toastString,
    					Toast.LENGTH_LONG).show();
                break;
            case FAILED: 
            	if (proDialog.isShowing())
        			proDialog.dismiss();
				
            	Toast.makeText(AppointDataCardActivity.this, errorString,
    					Toast.LENGTH_SHORT).show();
            	break;
            case 6001:
            	if (proDialog.isShowing())
        			proDialog.dismiss();
            	// msg.obj is set only on the 6001 path, where it carries the exception message.
            	Toast.makeText(AppointDataCardActivity.this,
                        msg.obj.toString(),
                        Toast.LENGTH_LONG)
                        .show();
            	break;
            case 9000:
            	if (proDialog.isShowing())
        			proDialog.dismiss();
            	
            	Toast.makeText(AppointDataCardActivity.this,
                        R.string.nodata,
                        Toast.LENGTH_SHORT)
                        .show();
            	break;
    		}
    	}
    };

}
