/*
 * Collects a booking for buying a phone with a new service line and sends it to the server. The
 * name and contact number are typed in, the number being prefilled from saved login data; the plan
 * comes from a spinner, and the phone model and delivery address come back from PhoneActivity and
 * CityActivity through onActivityResult. On submit the fields are validated and confirmed in a
 * dialog, then getData runs on a worker thread inside upload, which reports back to myHandler on
 * the main thread with a message code. The string fields are shared state: check, the spinner
 * listener and onActivityResult fill them, while getData and the handler read them.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class New3gphoneActivity extends Activity {
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView new3gphoneselecttv=null;
	private TextView addressTextView=null;
	private EditText nameEditText=null;
	private EditText phonenumEditText=null;
	private Button submitButton=null;
	private LinearLayout new3gphoenLayout=null;
	private LinearLayout new3gaddressLayout=null;
	/**
	 * Fixed value sent as the business_type request parameter on every submission.
	 */
	private String business_type="new3g02";
	private Spinner packSpinner=null;
	private String packString="";
	private String phoneString="";
	private String nameString="";
	private String phonenumString="";
	private String addressString="";
	private String errorString="";
	/**
	 * Message codes for myHandler; the handler also handles the codes 6001 and 9000, which upload
	 * sends directly.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = 2;
	private AlertDialog menuDialog;
	private ProgressDialog proDialog = null;

	/**
	 * The back key finishes the activity; every key, back included, is then passed on to the
	 * default handling.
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
		setContentView(R.layout.new3gphone);
		iniView();
		// Prefills the contact number with the saved "UserNo", or an empty string when none is
		// stored.
		SharedPreferences loginPreferences=this.getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		phonenumString=loginPreferences.getString("UserNo", "");
		phonenumEditText.setText(phonenumString);
		new3gphoenLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itIntent=new Intent(New3gphoneActivity.this,PhoneActivity.class);
				// Layout IDs serve as request codes here, and onActivityResult uses them to tell
				// the phone pick from the address pick.
				New3gphoneActivity.this.startActivityForResult(itIntent, R.layout.new3gphone);
				
			}
		});
		new3gaddressLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itIntent=new Intent(New3gphoneActivity.this,CityActivity.class);
				New3gphoneActivity.this.startActivityForResult(itIntent, R.layout.new_activity_detail);
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// check must run first: it reloads phonenumString from the edit box, so
				// checkPhoneNum tests the current text rather than the prefilled value.
				if(check()){
					if(checkPhoneNum(phonenumString)){
						// Only addresses containing 武汉 (Wuhan) go on to the confirmation dialog;
						// any other address gets a toast and nothing is sent.
						if(addressString.contains("武汉")){
						StringBuffer sb=new StringBuffer();
						sb.append("业务类型："+"购机入网\n")
						.append("姓        名："+nameString+"\n")
						.append("套餐类型："+packSpinner.getSelectedItem()+"\n")
						.append("手机类型："+phoneString+"\n")
						.append("联系方式："+phonenumString+"\n")
						.append("配送地址："+addressString+"\n");
						menuDialog = new AlertDialog.Builder(New3gphoneActivity.this).setIcon(
								android.R.drawable.ic_dialog_info).setTitle(
								R.string.submit_comfirm).setMessage(sb.toString())
								.setPositiveButton(R.string.exitConfirm1, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The progress dialog is created before the thread starts,
										// so proDialog is set by the time myHandler gets any
										// message.
										proDialog = ProgressDialog
												.show(
														New3gphoneActivity.this,
														getString(R.string.update_txt1),
														getString(R.string.update_txt2));
										proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												// Back dismisses only the progress dialog; the
												// upload thread keeps running, which is why each
												// handler case checks isShowing first. Returning
												// false leaves the key to the default handling as
												// well.
												if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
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
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
						menuDialog.show();
						}else{
							Toast.makeText(New3gphoneActivity.this, "很抱歉，暂仅对武汉用户办理预约！", Toast.LENGTH_LONG).show();
							
						}
				}
				}
				else{
					Toast.makeText(New3gphoneActivity.this, "请完善用户数据再提交", Toast.LENGTH_LONG).show();
				}
				
			}
			
		});
		
		
	}

	/**
	 * Returns true only when the whole string matches the mobile number pattern; on failure it
	 * shows a toast as a side effect.
	 */
	private boolean checkPhoneNum(String num) {
		boolean ifok=true;
		// Accepts exactly 11 digits starting 13x, 14x, 15x except 154, 17x, 18x or 19x. The anchors
		// make find() match the whole string. For example, 15812345678 passes and 15412345678
		// fails.
		String validSelect = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(validSelect);
		Matcher matcher = pattern.matcher(num);
		if (!matcher.find()) {
			Toast toast = Toast.makeText(New3gphoneActivity.this, R.string.loginPrompt6, Toast.LENGTH_LONG);
			toast.show();
			ifok=false;
		}
		return ifok;
	}

	private void iniView() {
		packSpinner=(Spinner) findViewById(R.id.new3gphone_packselect_sp);
		setSpinner();
		nameEditText=(EditText) findViewById(R.id.new3gphone_username_et);
		phonenumEditText=(EditText) findViewById(R.id.new3gphone_phonenum_et);
		addressTextView=(TextView) findViewById(R.id.new3gphone_address_tv);
		new3gphoneselecttv=(TextView) findViewById(R.id.new3gphone_phoneselect_tv);
		new3gphoenLayout=(LinearLayout) findViewById(R.id.new3gphone_phone_layout);
		new3gaddressLayout=(LinearLayout) findViewById(R.id.new3gphone_address_layout);
		submitButton=(Button) findViewById(R.id.new3gphone_submit);
		
		
	}

	/**
	 * Runs on a worker thread, so it touches no views itself and instead posts codes to myHandler.
	 * A response whose "success" is not "true" yields FAILED, any network or server failure yields
	 * 9000, and a HollyphoneException with status 6001 yields 6001 with its message.
	 */
	Runnable upload=new Runnable() {
		@Override
		public void run() {
			try {
				String res=getData();	
				JSONObject jsonObject = JSON.parseObject(res);
				String relust_code = jsonObject.getString("success");		
				// If the response has no "success" key, getString returns null and the call
				// throws; the general Exception branch then reports 9000.
				if (relust_code.equals("true")) {
					Message msg = new Message();
					msg.what = SUCCESS;
					myHandler.sendMessage(msg);
					// On success it also opens New3gActivity with CLEAR_TOP and finishes this
					// activity, directly from the worker thread.
					Intent intent=new Intent(New3gphoneActivity.this,New3gActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					// errorString is assigned before FAILED is sent, so the handler reads the
					// server's text when it shows the toast.
					errorString = JSON.parseObject(res).getString("errorString");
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
				// Only status 6001 is shown to the user, using the exception message. Other codes
				// are shown as the network-error string.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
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
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, the
	 * main thread, and its toasts and dialog calls run there.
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
				String toastString="尊敬的"+phonenumString+"用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！" ;
				Toast.makeText(New3gphoneActivity.this, toastString, Toast.LENGTH_LONG).show();
				break;
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3gphoneActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3gphoneActivity.this, errorString, Toast.LENGTH_SHORT).show();
				break;
			case 9000:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3gphoneActivity.this, R.string.neterror, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The non-short-circuit & evaluates every operand, but none of them dereferences data, so
		// data is only read inside the block when it is non-null.
		if ((data != null) & (requestCode == R.layout.new3gphone)
				& (resultCode == RESULT_OK)) {
			// The phone choice is kept only as the label's text; check reads it back from there
			// into phoneString.
			new3gphoneselecttv.setText(data.getStringExtra("phone"));
		}
		if ((data != null) &(resultCode == RESULT_OK)
				& (requestCode == R.layout.new_activity_detail)) {
			addressString=data.getStringExtra("address");
			addressTextView.setText(addressString);
		}
	
		
	}

	/**
	 * Copies the trimmed inputs into the fields used by getData and the dialog. The result is true
	 * only when all five values are non-empty; packString and addressString come from the spinner
	 * and the city picker rather than from views.
	 */
	private boolean check(){
		nameString=nameEditText.getText().toString().trim();
		phonenumString=phonenumEditText.getText().toString().trim();
		phoneString=new3gphoneselecttv.getText().toString().trim();
		return !nameString.equals("")&&!phonenumString.equals("")&&!phoneString.equals("")&&!addressString.equals("")&&!packString.equals("");
		
	}
	private void setSpinner(){
		CharSequence[] packseq = getResources().getStringArray(R.array.pack_array);  
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(New3gphoneActivity.this, android.R.layout.simple_spinner_item, packseq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		packSpinner.setAdapter(adapter);
		packSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 counts as no plan: it clears packString, so check fails until a real
				// plan is chosen.
				if(position!=0){
					packString=packSpinner.getItemAtPosition(position).toString();
				} else {
					packString="";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}

	
	 @Override 	    
	    protected void onResume() { 	     
	       super.onResume(); 	     
	        // Reports the page's start and end to the analytics library together with the
	        // lifecycle callbacks.
	        MobclickAgent.onResume(this); 	       
	    } 	   
	    @Override 	    
	    public void onPause() { 	       
	        super.onPause(); 	      
	        MobclickAgent.onPause(this); 
	    }
 
   /**
    * Sends the six booking fields as a GET request and returns the raw response body. The request
    * call blocks, so it is only called from upload on the worker thread.
    */
   private String getData() throws MalformedURLException, IOException,HollyphoneException{
	    String api_url=Hollyphone.getSERVER()+"newBusiness/saveNewBusiness";
	    HollyphoneParameters params = new HollyphoneParameters();
		params.add("business_type", business_type);
		params.add("contact_name", nameString);
		params.add("mobileNo", phonenumString);
		params.add("command_type", packString);
		params.add("mobile_type", phoneString);
		params.add("address", addressString);
		String rlt = mhollyphone.request(this, api_url, params, "GET",null);
		return rlt;

    }

}
