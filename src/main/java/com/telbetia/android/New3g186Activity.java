/*
 * Collects a name, phone number, package choice and delivery address for a 186 single-card network
 * booking, confirms them in a dialog and sends them to the server on a background thread. The
 * phone field is prefilled from the login preferences, the address comes back from CityActivity
 * through onActivityResult, and the package comes from the spinner listener. On submit, check()
 * copies the fields into the string members, checkPhoneNum validates the number, and the address
 * must name 武汉 before the confirmation dialog appears. Confirming shows a progress dialog and
 * starts upload, which calls getData and posts a code (SUCCESS, FAILED, 6001 or 9000) to
 * myHandler. myHandler closes the progress dialog and shows a toast; on success it finishes with
 * result code R.id.ivr_item_title.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//186单卡入网预约页面
public class New3g186Activity extends Activity {

	/**
	 * Shared client that getData uses to send the booking request.
	 */
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private AlertDialog menuDialog;
	private TextView addressTextView=null;
	private EditText nameEditText=null;
	private EditText phonenumEditText=null;
	private Button submitButton=null;
	private LinearLayout new3gaddressLayout=null;
	/**
	 * Sent unchanged as business_type on every request from this screen.
	 */
	private String business_type = "new3g01";//业务类型
	private Spinner packSpinner=null;
	/**
	 * Filled by the spinner listener; empty while the first entry is selected, which makes check()
	 * fail.
	 */
	private String packString="";
	private String nameString="";
	private String phonenumString="";
	/**
	 * Set only in onActivityResult, so it stays empty until a city is picked and check() fails
	 * until then.
	 */
	private String addressString="";
	/**
	 * Written by the upload thread just before it posts FAILED, and read by myHandler when that
	 * message arrives.
	 */
	private String errorString="";
	/**
	 * Message codes for myHandler; the codes 6001 and 9000 are used as literals instead.
	 */
	private final int SUCCESS=1;
	private final int FAILED=2;
	private ProgressDialog proDialog=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new3g186);
		iniView();
		// Prefills the number saved at login under "UserNo", or an empty string if none was saved.
		SharedPreferences sp = getSharedPreferences(Login.LOGIN_INFO, 0);
		phonenumString = sp.getString("UserNo", "");
		phonenumEditText.setText(phonenumString);
		new3gaddressLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent itIntent = new Intent(New3g186Activity.this, CityActivity.class);
			    // Uses the layout id as the request code, and onActivityResult only accepts a
			    // result carrying that same code.
			    startActivityForResult(itIntent, R.layout.new3g186);		
			}			
		});
		submitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// check() must run first, because it copies the edit-text contents into nameString
				// and phonenumString, which the next lines read.
				if (check()) {
					boolean pattern=checkPhoneNum(phonenumString);
					if(pattern){
						// Only an address containing 武汉 opens the confirmation; any other address
						// gets a toast instead.
						if (addressString.contains("武汉") ) {
							StringBuffer sb=new StringBuffer();
							sb.append("业务类型：186单卡入网\n").append("姓        名："+nameString+"\n")
							.append("套餐类型："+packSpinner.getSelectedItem()+"\n").append("联系方式："+phonenumString+"\n")
							.append("配送地址："+addressString+"\n");
							menuDialog = new AlertDialog.Builder(New3g186Activity.this)
							.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.submit_comfirm).setMessage(sb.toString())
								//设置点击"确定"按钮要触发的动作
							.setPositiveButton(
									R.string.exitConfirm1,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											proDialog = ProgressDialog
													.show(New3g186Activity.this,
															getString(R.string.update_txt1),
															getString(R.string.update_txt2));
											// On the first Back press event (repeat count 0) the
											// progress dialog closes; returning false lets the key
											// go on to default handling.
											proDialog.setOnKeyListener(new OnKeyListener() {

												@Override
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK
															&& event.getRepeatCount() == 0) {
														dialog.dismiss();
													}
													return false;
												}
											});
											// The request runs off the main thread, and its
											// outcome returns only through myHandler messages.
											Thread thread = new Thread(upload);
											thread.start();
											
										}		
									})
								//取消按钮
							.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() {
								//点击"取消"按钮不做处理
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create(); 
						menuDialog.show();
					}else{
						Toast.makeText(New3g186Activity.this, "很抱歉，暂仅对武汉用户办理预约！", Toast.LENGTH_LONG).show();
						}
					}						
				}else{
					Toast.makeText(New3g186Activity.this, "请完善用户数据再提交", Toast.LENGTH_LONG).show();
				}
			}	
		});
	}
	
	/**
	 * Returns false and shows its own toast unless num is 11 digits starting with 13x, 14x, 15x
	 * other than 154, 17x, 18x or 19x; "13912345678" passes, "15412345678" fails.
	 */
	private boolean checkPhoneNum(String num) {
		boolean pattern=true;
		// With ^ and $ anchors, find() has to match the whole string, so extra characters or a
		// 10-digit number both fail.
		Pattern mp = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher mm = mp.matcher(num);
		if (!mm.find()) { // 没找到匹配的手机号格式
			Toast toast = Toast.makeText(this, R.string.loginPrompt6,
					Toast.LENGTH_LONG);
			toast.show();
			pattern = false;
		} 
		return pattern;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		 super.onActivityResult(requestCode, resultCode, dataIntent);
		 // All three tests must hold; the null test sits in a ternary, so dataIntent is
		 // dereferenced only when it is non-null. A cancelled pick leaves the old address in
		 // place.
		 boolean flag  = (requestCode==R.layout.new3g186)&
                 (resultCode==RESULT_OK)&
                 (dataIntent==null?false:true);
		 if(flag){
			 addressString=dataIntent.getStringExtra("address");
		 	 addressTextView.setText(addressString);
		 }
	}
	
	//检查用户信息填写是否完整
	private boolean check() {
		nameString=nameEditText.getText().toString().trim();
		phonenumString=phonenumEditText.getText().toString().trim();
		// True only when all four values are non-empty after trimming; a name made only of spaces
		// counts as empty.
		return !(nameString.equals("")||phonenumString.equals("")||addressString.equals("")||packString.equals(""));
	}

	private void iniView() {
		packSpinner=(Spinner) findViewById(R.id.new3g186_packselect_sp);
		setSpinner();
		nameEditText=(EditText)findViewById(R.id.new3g186_username_et);
		phonenumEditText=(EditText)findViewById(R.id.new3g186_phonenum_et);
		addressTextView=(TextView)findViewById(R.id.new3g186_address_et);
		new3gaddressLayout=(LinearLayout)findViewById(R.id.new3g186_address_layout);
		submitButton=(Button)findViewById(R.id.new3g186_submit);
	}
	

	private void setSpinner(){
		// The entries come from R.array.pack_array, and the first one counts as no choice.
		CharSequence[] packseq = this.getResources().getStringArray(R.array.pack_array); 
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, packseq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		packSpinner.setAdapter(adapter);
		packSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Position 0 clears packString, so check() fails until another item is chosen.
				if(i!=0){
				packString = packSpinner.getItemAtPosition(i).toString();
				}else{
				packString = "";
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				;
			}	
		});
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
	
	@Override
	public void onBackPressed(){
		// Returns the same result code that myHandler sets after a successful booking.
		this.setResult(R.id.ivr_item_title);
		this.finish();
		return;
	}
	
	/**
	 * Runs on the thread started from the confirmation dialog and turns every outcome into one
	 * message for myHandler.
	 */
	private Runnable upload = new Runnable() {

		@Override
		public void run() {
			try {
				String result = "";
				result = getData();
				// Expects a JSON object whose "success" is the string "true". If the key is
				// missing, getString gives null and equals throws; the final catch then sends
				// 9000.
				if(JSON.parseObject(result).getString("success").equals("true")){
					Message msg = new Message();
			       	msg.what = SUCCESS;
			        myHandler.sendMessage(msg);					
				}else{
					// The server's own error text becomes the toast for FAILED.
					errorString = JSON.parseObject(result).getString("errorString");

					Message msg = new Message();
					msg.what = FAILED;
					myHandler.sendMessage(msg);					
				}			
				}catch (MalformedURLException e) {
				e.printStackTrace();
				// Code 9000 makes myHandler show the generic network-error toast.
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				//登陆超时错误代码6001
				if(e.getStatusCode()==6001){
					Message msg = new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}catch (Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what=9000;
				myHandler.sendMessage(msg);					
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and can touch views and dialogs.
	 */
	public Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// proDialog is always assigned before the upload thread starts, so it is set by
				// the time any message arrives.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// Quotes the contact number that was submitted, taken from phonenumString.
				String toastString="尊敬的"+phonenumString+"用户，您的预约办理业务已受理，我们会尽快与您电话联系，确认相关办理信息，请您保持手机畅通，谢谢！";
				Toast.makeText(New3g186Activity.this,toastString, Toast.LENGTH_LONG).show();
				setResult(R.id.ivr_item_title);
				New3g186Activity.this.finish();
				break;
			case FAILED:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3g186Activity.this,errorString, Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				//登录超时
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3g186Activity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 9000:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(New3g186Activity.this, R.string.neterror, Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	private String getData() throws MalformedURLException, IOException,
	HollyphoneException {
		// The endpoint is appended to the configured server base, and all six fields go out as
		// parameters of a GET request.
		String url = Hollyphone.getSERVER() + "newBusiness/saveNewBusiness";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("business_type", business_type);
		bundle.add("contact_name", nameString);
		bundle.add("mobileNo", phonenumString);
		bundle.add("command_type", packString);
		// mobile_type is always sent empty from this screen.
		bundle.add("mobile_type", "");
		bundle.add("address", addressString);
		// Returns the raw response body, which upload parses as JSON.
		String rlt = mhollyphone.request(New3g186Activity.this, url, bundle, "GET", null);
		return rlt;
	}	
}
