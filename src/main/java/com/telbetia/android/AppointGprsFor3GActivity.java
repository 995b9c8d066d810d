/*
 * Lets a user order a mobile data package: the screen collects a name, service number, contact
 * number, a package from a spinner and an effect-time radio choice, then submits them to a server.
 * Selection listeners store the package code, label and effect flag in fields, and check() copies
 * the text inputs into fields too. getData later sends all of these fields. After a confirm
 * dialog, a worker thread runs upload, which parses the JSON reply and posts a message code to
 * myHandler. On the UI thread, myHandler dismisses the progress dialog and shows the outcome. The
 * saved login profile must be read before the views are set up, because the spinner's list depends
 * on the stored brand.
 */
package com.telbetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppointGprsFor3GActivity extends Activity{

	/**
	 * Shared client from getInstance; getData sends the request through it on the worker thread.
	 */
	private final Hollyphone mhollyphone=Hollyphone.getInstance();
	private EditText nameEditText = null;
	private Spinner typeSpinner = null;
	private EditText phoneEditText = null;
	private EditText contactNumEditText = null;
	private Button submitButton = null;
	
	private String userName = "";
	private String phoneNum = "";
	/**
	 * Sent as gprsLv. The spinner listener sets it to A–C for 3G brands or D–F for 2G brands. Any
	 * other brand leaves it empty, and then check() rejects every submission.
	 */
	private String GPRSLeverString = "";
	private String contactNum = "";
	/**
	 * The upload thread writes this before posting FAILED, and the handler reads it for the toast
	 * text.
	 */
	private String errorString="";
	private final int SUCCESS=1;
	private final int FAILED=2;
	private String activeString="";
	/**
	 * Sent as effectFlag: "1" when the checked radio reads 当月生效, "2" for any other radio, and
	 * empty until one is checked.
	 */
	private String effectFlag="";
	/**
	 * Readable package label, shown in the confirm dialog and in the success message.
	 */
	private String tempString="";
	private String openIdentity = "";
	//渠道来源
  	private String network = "";
  	//区划领域ID
  	private String vestAreaId = "";
  	LinearLayout llnotice;
  	private	String customerBrand="";
  	private	ProgressDialog proDialog=null;
	private	RadioGroup activeGroup=null;
		@SuppressLint("HandlerLeak")
		public Handler myHandler = new Handler() {  
		    public void handleMessage(Message msg) {   
		         super.handleMessage(msg);   
		         switch(msg.what)
		         {
		         case SUCCESS:
		        	 if (proDialog.isShowing()) {
		      			proDialog.dismiss();
		      		}
		        	 // A screen the user has left shows no dialog.
		        	 if (isFinishing()) {
		        		 break;
		        	 }
		        	   //提交结果成功后的提示   业务受理短信提醒
		        	   Date date =new Date();
		        	    // 2014-6-30之前办理可获得3G定向流量优惠
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// The current time is compared with this fixed cutoff. Before it, the
						// message adds the directed-traffic note. From the cutoff on, the message
						// names the chosen package from tempString.
						String strDate ="2014-6-30";
						Date date1 = null;
						try {
							date1 = sdf.parse(strDate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
		        	   
		        	   String toastString=null;
		        	   if(date.before(date1)){
		        		   toastString = "您办理的3G流量包成功开通后会立即生效,并将获得3G定向流量优惠，是否成功办理请以接收到的10010短信通知为准!";
		        	   }else{
		        		   toastString = "您办理的"+tempString+"包成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。";
		        	   }
		        	   AlertDialog menuDialog = new AlertDialog.Builder(AppointGprsFor3GActivity.this)
	                   .setIcon(android.R.drawable.ic_dialog_info).setTitle("注意:").setMessage(toastString)
	                   .setPositiveButton("确认", new DialogInterface.OnClickListener(){
	               public void onClick(DialogInterface dialog, int which) {
		                	// Returns the same result code as the other exits in this class, then
		                	// closes the screen.
		                	setResult(R.id.ivr_item_title);
		                	finish();
	                    }
					   })
					   .create();
					   menuDialog.setCancelable(false);
					   menuDialog.show();
		        	   break;
		         case FAILED:
		        	 if (proDialog.isShowing()) {
		      			proDialog.dismiss();
		      		}
		        	Toast.makeText(AppointGprsFor3GActivity.this, errorString, Toast.LENGTH_SHORT).show();
		        	break;
		         // upload posts this when the server raises status 6001, and msg.obj carries the
		         // exception message shown here.
		         case 6001:
		        	 if (proDialog.isShowing()) {
		     			proDialog.dismiss();
		     		}
		        	 
		        	 Toast.makeText(AppointGprsFor3GActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
		        	 
		        	 break;
		         case 9000://error
		        	 if (proDialog.isShowing()) {
		       			proDialog.dismiss();
		       		}
		        	 Toast.makeText(AppointGprsFor3GActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
		        	 break;
		         }
		         
		         
		    }   
		};
	public void onCreate(Bundle savedInstanceState) {
	      	super.onCreate(savedInstanceState);
	        	setContentView(R.layout.appoint_gprs_package);
	        	        	
	        	// Profile saved under Login.LOGIN_INFO. customerBrand has to be loaded before
	        	// iniView runs, because setSpinner chooses the package list from it.
	        	SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Activity.MODE_PRIVATE);
	        	String defaultphoneNum=share.getString("UserNo", "");
	        	customerBrand=share.getString("CustomerBrand", "");
	        	network=share.getString("NetWork", "");
	        	vestAreaId=share.getString("VestAreaId", "");
	  	 	  	openIdentity=getIntent().getExtras().getString("openIdentity");
				// A null openIdentity extra defaults to "O".
				openIdentity = (openIdentity == null ? "O" : openIdentity);
		        iniView();
	
	        	// Runs after iniView has looked up these views. Both number fields start out
	        	// filled with the saved user number.
	        	contactNumEditText.setText(defaultphoneNum);
	        	phoneEditText.setText(defaultphoneNum);
	        	nameEditText.setText(share.getString("CustomName", ""));
	        	
	        	//判断用户信息是否完整，若有信息有误不能进行该业务的办理
				if("".equals(network)||"".equals(vestAreaId)||"".equals(customerBrand)){
					// If network, area ID or brand is empty, the screen shows a non-cancelable
					// dialog whose only button closes it, so no order can be made.
					String toastString = "尊敬的用户,您的用户信息有误,无法在客户端直接办理该业务,请致电10010或前往营业厅办理!";
		        	AlertDialog menuDialog = new AlertDialog.Builder(this)
	                .setIcon(android.R.drawable.ic_dialog_info).setTitle("注意:").setMessage(toastString)
	                .setPositiveButton("确认", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which) {
	            	setResult(R.id.ivr_item_title);
	            	finish();
                        }
				   })
				   .create();
				   menuDialog.setCancelable(false);
				   menuDialog.show();
				}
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
	    public void onBackPressed() {
	    	    	// Back closes the screen with the same result code the dialogs use.
	    	    	setResult(R.id.ivr_item_title);
	    	    	finish();
	    	   }
	    	  
	private void iniView() {
		llnotice=(LinearLayout) findViewById(R.id.appointment_business_ll_notice);
		nameEditText = (EditText) findViewById(R.id.gprs_package_name_et);
		contactNumEditText = (EditText) findViewById(R.id.gprs_package_contact_num);
		typeSpinner = (Spinner) findViewById(R.id.appointment_business_sp);
		// setSpinner must run after typeSpinner is found, since it sets the adapter on it.
		setSpinner();
		phoneEditText = (EditText) findViewById(R.id.gprs_package_phone_et);
		submitButton = (Button) findViewById(R.id.gprs_package_submit);
		submitButton.setOnClickListener(new MyListener());
		
		activeGroup=(RadioGroup)findViewById(R.id.appointment_business_rg);
		activeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//获得选中单选按钮的id
				int checkButtonId=group.getCheckedRadioButtonId();
				// checkedId is not used directly; the current checked button is looked up again,
				// and its trimmed text decides effectFlag.
				RadioButton tempButton=(RadioButton)findViewById(checkButtonId);
				activeString=tempButton.getText().toString().trim();

				if(activeString.equals("当月生效")){
					effectFlag="1";	
				}else{
					effectFlag="2";
				}
				
			}
		});
		
	}

	private void setSpinner() {
		// 3G is tested first, so a brand containing both goes to the 3G list. A brand containing
		// neither gets no adapter and no listener.
		if(customerBrand.contains("3G")){
		//3G流量包
		final CharSequence[] seq = { "10元包100MB 3G国内流量", "20元包300MB 3G国内流量", "30元包500MB 3G国内流量" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps to a code: 0→A, 1→B, 2→C. tempString copies the shown label for
				// the same position.
				switch (position) {
				case 0:
					GPRSLeverString = "A";
					tempString = seq[0].toString();
					break;
				case 1:
					GPRSLeverString = "B";
					tempString = seq[1].toString();
					break;
				case 2:
					GPRSLeverString = "C";
					tempString = seq[2].toString();
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		}else if(customerBrand.contains("2G")){
		//2G流量包  
		final CharSequence[] seq = { "10元包100MB 省内流量", "20元包300MB 3G省内流量", "30元包500MB 3G省内流量" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Positions 0–2 map to D–F. tempString is set from its own literal here rather
					// than from seq.
					GPRSLeverString = "D";
					tempString="10元包100MB 省内流量";
					break;
				case 1:
					GPRSLeverString = "E";
					tempString="20元包300MB 省内流量";
					break;
				case 2:
					GPRSLeverString = "F";
					tempString="30元包500MB 省内流量";
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// The notice layout is made visible only in the 2G branch.
		llnotice.setVisibility(View.VISIBLE);
		}
	}

	private boolean check() {
		// Besides validating, this stores the trimmed inputs in the fields that getData sends and
		// that the phone checks read, so it must run before both.
		userName = nameEditText.getText().toString().trim();
		phoneNum = phoneEditText.getText().toString().trim();
		contactNum = contactNumEditText.getText().toString().trim();
		
		// Returns false when any required value is empty, which includes having no package code or
		// no effect-time radio chosen.
		if (userName.equals("") 
				|| phoneNum.equals("") 
				|| GPRSLeverString.equals("") 
				|| contactNum.equals("") 
				|| activeString.equals("")) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * 
	 * 办理过程中向服务器发送请求
	 * 
	 * */
	private Runnable upload = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the worker thread started at submit, so the blocking request stays off
				// the UI thread.
				String data = getData();
				JSONObject jsonObject=JSON.parseObject(data);
				String success = jsonObject.getString("success");
				// Only the exact string "true" counts as success; any other value takes the error
				// branch.
				if(success.equals("true")){
				Message msg=new Message();
				msg.what=SUCCESS;
				myHandler.sendMessage(msg);
				}else{
					String error=jsonObject.getString("errorString");
					// Keeps the second ';'-separated part of the server error. A string with no
					// ';' throws here, and the generic catch below then posts 9000 instead of
					// FAILED.
					errorString=error.split(";")[1];
					Message msg=new Message();
					msg.what=FAILED;
					myHandler.sendMessage(msg);
				}

			} catch (HollyphoneException e) {
				// Status 6001 posts a message carrying the exception text. Other codes, network
				// failures included, post 9000.
				if(e.getStatusCode()==6001){
					Message msg=new Message();
					msg.what=6001;
					msg.obj =e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.what=9000;
				myHandler.sendMessage(msg);
			}
			
		}
		
	};
	/***
	 * 获得服务器数据
	 * **/
	private String getData() throws MalformedURLException, IOException, HollyphoneException{
		// The request URL is the configured server base plus the business path; the eight fields
		// below are its parameters.
		String url=Hollyphone.getSERVER()+"bussinessHandle/addOneKeyGprsBusiness";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("name", userName);
		bundle.add("teleno",phoneNum);
		bundle.add("gprsLv",GPRSLeverString);
		bundle.add("contactPhone",contactNum);
		bundle.add("effectFlag",effectFlag);
		bundle.add("network",network);
		bundle.add("openIdentity",openIdentity);
		bundle.add("vestAreaId",vestAreaId);
		// Sends the parameters with GET and returns the raw response text, which upload parses as
		// JSON.
		String rlt  = mhollyphone.request(this, url, bundle, "GET", null);

		return rlt;
		
	}
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			if (v == submitButton) {
				if (check()) {
					// contactNum and phoneNum were just filled by check(). Because && stops at the
					// first failure, at most one invalid-number toast appears.
					if(checkPhoneNum(contactNum)&&checkPhoneNum(phoneNum)){
					StringBuffer sb = new StringBuffer();
					sb.append("业务类型：3G流量包\n").append("姓        名："+userName+"\n")
					  .append("业务号码："+phoneNum+"\n")
					  .append("联系电话："+contactNum+"\n")
					  .append("流量包："+tempString+"\n"+activeString+"\n");
					AlertDialog menuDialog = new AlertDialog.Builder(AppointGprsFor3GActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info).setTitle("确认提交吗？").setMessage(sb.toString())
						.setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
        	   				// The progress dialog is created before the thread starts, so
        	   				// proDialog is set by the time the handler dismisses it for this
        	   				// submission.
        	   				proDialog = ProgressDialog.show(AppointGprsFor3GActivity.this,
                    			getString(R.string.update_txt1), getString(R.string.update_txt2));
        	   				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

        	   					@Override
        	   					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        		       					// Back dismisses only the progress dialog. The upload
        		       					// thread keeps running, and its result is still posted and
        		       					// shown.
        		       					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
        		       						dialog.dismiss();//让对话框消失
        		       					}
        		       				return false;
        	   				}
        	   			});
                        	// Each confirmation starts a new thread running the same upload
                        	// Runnable.
                        	Thread thread = new Thread(upload);  
            				thread.start();
                             }
                   })
                   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                       }
                   })
                   .create();
                   menuDialog.show();	
					}
				} else {
					Toast.makeText(AppointGprsFor3GActivity.this, "请完善数据后再提交", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/***********************验证手机号********************/
	private boolean checkPhoneNum(String num){
		
		boolean tag=false;
		
		// Requires exactly 11 digits: prefix 13x, 14x, 15x except 154, 17x, 18x or 19x, followed by
		// 8 digits. For example, a number starting 150 with eight more digits matches, while one
		// starting 154 does not.
		Pattern p =Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m=p.matcher(num);
		// With the ^ and $ anchors, find() succeeds only when the whole string matches. On failure
		// the user sees a toast and false is returned.
		if(!m.find()){
			Toast toast=Toast.makeText(AppointGprsFor3GActivity.this, R.string.loginPrompt6, Toast.LENGTH_LONG);			
			toast.show();
		}else{
			tag=true;
		}
		
		return tag;
	}
}
