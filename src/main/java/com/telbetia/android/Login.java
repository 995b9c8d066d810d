/*
 * Signs a user in by phone number and password and then loads and stores that user's profile. A
 * submit checks the number format and sends initial or weak passwords to the password-change
 * screen. Otherwise it shows a progress dialog and starts LoginWork, which posts the credentials.
 * On success LoginWork starts UsersInfoThread, which fetches the profile and writes it to the
 * shared cache and to preferences. Every worker result reaches mhandler as a Message code, and
 * mhandler closes the dialog, shows a toast and, on success, moves on. A separate thread looks up
 * the device's number to prefill the input.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.MessageType;
import com.telbetia.android.resource.UserInfo;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.Base64;
import com.telbetia.phone.common.Encryption;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 用户登录界面
 */
public class Login extends Activity {
	 /**
	  * Name of the SharedPreferences file that holds the login time, the cached profile fields and
	  * the encrypted password.
	  */
	 public static String LOGIN_INFO = "loginInfo";
	 Hollyphone mHolly = Hollyphone.getInstance();
	 /**
	  * ToLogin copies the input fields here, and the worker threads read them.
	  */
	 private String UserNo = "";
	 private String PassWord = "";
	 private Button btnLogin = null; // 登录button
	 private Button btnReset = null; // 重置button
	 private EditText etUserNo = null; // 用户编号
	 private EditText etPassWord = null; // 登录密码
	 private Thread mLoginThread;// 线程
	 private ProgressDialog proDialog = null;// 加载对话框
	 private UsersInfoThread mUsersInfoThread;
	 private UserInfo userInfo = null;
	 private String errorString = "";
	 /**
	  * Handler code for a failed login; the other codes are 1 for success, 9000 for a generic
	  * failure, 6001 for a server message and 11 for a prefilled number.
	  */
	 private final int FAILED = 3;
	 private String from="";
	 /**
	  * Application-wide cache; after a successful login the profile object is stored under
	  * "UserInfo".
	  */
	 Map<String, Object>mCache;
	 private TextView tvTitle = null;
	 private TextView forgetPW;
	 /**
	  * True while a login progress dialog is up; cleared by back on the dialog, by a handler
	  * result or by onDestroy, and LoginWork checks it so a result arriving after a cancel is
	  * dropped.
	  */
	 private Boolean isRun=false;
	 boolean GETUSER=false;
	 boolean GETADS=false;
	 boolean GETMENU=false;
	 private AlertDialog menuDialog;
	 private AlertDialog restPwDialog;
	 /**
	  * Dialogs, toasts and the password-change intent use this: the parent activity when the
	  * screen is embedded in the group tab, otherwise this activity.
	  */
	 private Context mContext;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from either user-service origin returns to MainTab with the activities above it
		// cleared; the event still reaches super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK&&from!=null&&(from.equals("UserServiceGroupTab")||from.equals("UserService"))){
			Intent intent = new Intent(Login.this,MainTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().getExtras();
		from=getIntent().getStringExtra("from");
		setContentView(R.layout.login);
		mCache = ((MyApplication) this.getApplication()).mCache;
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		etUserNo = (EditText) findViewById(R.id.userNo);
		etPassWord = (EditText) findViewById(R.id.passWord);
		etPassWord.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				  // Enter on key-down submits; returning false leaves the key to normal handling.
				  if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					  ToLogin();
				  }
				return false;
			}
		});
		forgetPW = (TextView) findViewById(R.id.forget_password);
		forgetPW.setOnClickListener(new forgetOnClick());
		
		btnLogin.setOnClickListener(btnSubmitListener);
		if(getIntent() != null && getIntent().getStringExtra("extra_phone_number") != null) {
			etUserNo.setText(getIntent().getStringExtra("extra_phone_number"));
		}
		if (from != null && from.equals("UserServiceGroupTab")) {
			//设置从Group引入的Activity
			mContext = getParent();
		} else {
			mContext = this;
		}
		setFilters();
		// Runs the number lookup off the main thread; its result comes back as handler message 11.
		new Thread(new GetPhoneNum()).start();
	}
	
	private void setFilters() {
		// 11 matches the eleven-digit pattern in ToLogin, and 6 matches the six-character
		// passwords checked there.
		etUserNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		etPassWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance takes the phone number from the new intent.
		etUserNo.setText(intent.getStringExtra("extra_phone_number"));
	}


	/**
	 * 友盟统计
	 * */
	@Override
	protected void onResume() {
	super.onResume();
	   MobclickAgent.onResume(this);
}
	/**
	 * 友盟统计
	 * */
	@Override
	public void onPause() {
	super.onPause();
	   MobclickAgent.onPause(this);
}

	/** Get the UserNo and PassWord stored in the SharedPreferences */
	private void getSharedPreferences() {
		// Fills the number field from preferences and decrypts the stored password with the number
		// as the first argument; an empty stored password or a decryption error leaves the
		// password field as it is.
		SharedPreferences share = getSharedPreferences(LOGIN_INFO, 0);
		String un = share.getString("UserNo", "");
		String pw = share.getString("PassWord", "");
		etUserNo.setText(un);
		if(!pw.equals("")){
			try {
				etPassWord.setText(Encryption.decrypt(un,pw));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener btnSubmitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ToLogin();
		}
	};
	private void ToLogin(){

		// Does nothing while a login or profile thread is still alive, so Enter and the button
		// cannot start two logins.
		if ((mLoginThread != null && mLoginThread.isAlive()) || (mUsersInfoThread != null && mUsersInfoThread.isAlive())) {
			return;
		}
		UserNo = etUserNo.getText().toString();
		PassWord = etPassWord.getText().toString();
		// Eleven digits in total with an allowed prefix: 13812345678 matches, but 15412345678 does
		// not, because 15 may not be followed by 4.
		Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(UserNo);

		if (from != null && from.equals("UserServiceGroupTab")) {
			//设置从Group引入的Activity
			mContext = getParent();
		} else {
			mContext = this;
		}
		if ((!UserNo.equals("") && !PassWord.equals(""))) {
			// After the match the number has 11 digits, so substring(5, 11) is its last six:
			// 13812345678 gives "345678", and that value, "111111" or "123456" opens the change
			// prompt instead of logging in.
			if (matcher.find()) {
				// 初始密码或弱密码需先修改
				if (PassWord.equals("111111") || PassWord.equals("123456") || PassWord.equals(UserNo.substring(5, 11))) {
					restPwDialog = new AlertDialog.Builder(mContext)
							.setTitle("温馨提示")
							.setMessage("您当前使用的是初始密码，请按确定后修改密码。")
							.setPositiveButton(R.string.exitConfirm1,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											Intent intent = new Intent(mContext, ModifyPasswordRequestActivity.class);
											intent.putExtra("extra_phone_number", UserNo);
											startActivity(intent);
											}
									}).setNegativeButton(R.string.exitConfirm2,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
															int which) {

										}
									}).create();
							restPwDialog.show();
				}else{
					// isRun stops a second progress dialog opening while one is showing.
					if (!isRun) {
						proDialog = ProgressDialog.show(mContext, getString(R.string.loginPrompt2), getString(R.string.loginPrompt3));
						isRun = true;

						// Back closes the dialog and clears isRun; the thread runs on and
						// LoginWork discards its result, and ToLogin ignores submits until that
						// thread ends.
						proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
								if (keyCode == KeyEvent.KEYCODE_BACK
										&& keyEvent.getRepeatCount() == 0) {
									dialog.dismiss();
									isRun = false;
								}
								return false;
							}
						});
						if((mLoginThread == null) || (!mLoginThread.isAlive())){
							mLoginThread = new Thread(new LoginWork());
							mLoginThread.start();
						}
					}
				}
			} else {
				Toast toast = Toast.makeText(mContext,R.string.loginPrompt6,Toast.LENGTH_LONG);
				toast.show();
			}

		} else {
			Toast toast = Toast.makeText(mContext,R.string.loginPrompt1,Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// 进行用户登录的工作线程
	class LoginWork implements Runnable {
		@Override
		public void run() {
			try {
				// Blocking network call, made on this worker thread.
				String result = getData(mHolly);
				if(isRun){
					
					// success is compared as the string "true"; on success the server time from
					// returnDTO.currentTimeToLong is saved as "Lastcheck", and the profile thread
					// then sends the final handler message.
					if (JSON.parseObject(result).getString("success").equals("true")) {
					SharedPreferences share = getSharedPreferences(LOGIN_INFO, 0);
					share.edit().putLong("Lastcheck", JSON.parseObject(result).getJSONObject("returnDTO").getLong("currentTimeToLong")).commit();
					// 登录成功，保存用户信息，跳转到主界面
					if((mUsersInfoThread == null) || (!mUsersInfoThread.isAlive()))
					{
						mUsersInfoThread = new UsersInfoThread(mContext);
						mUsersInfoThread.start();
					}
					}else{
						
						// The server's errorString is split on ';' and its second part is shown,
						// e.g. "E1;wrong password" yields "wrong password".
						String[] temp = JSON.parseObject(result).getString("errorString").split(";");
						errorString = temp[1];
						Message msg = new Message();
						msg.what = FAILED;
						mhandler.sendMessage(msg);
					}
					
				}
			} catch (HollyphoneException e) {
					// Status 6001 passes the exception message on to a long toast; any other
					// status, and any other exception, gives the generic code 9000.
					if (e.getStatusCode()==6001) {
						Message msg = new Message();
						msg.what = 6001;
						msg.obj = e.getMessage();
						mhandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 9000;
						mhandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 9000;
					mhandler.sendMessage(msg);
				}
		}
	}

	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		// Builds the login request from the entered credentials together with device, version and
		// channel data, and sends it as POST.
		String url = Hollyphone.getSERVER()+ "security/securityLogin2";
		
		//获取渠道号
		String channel="";
		try {
			// The channel is read from the manifest meta-data UMENG_CHANNEL; if the package lookup
			// fails it stays empty.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");	

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", UserNo);
		bundle.add("password", PassWord);
		bundle.add("systemType", "1");
		bundle.add("versionNo", getResources().getString(R.string.versionname));
		bundle.add("deviceNo",  Util.getImei(this));
		bundle.add("macAddress",  Util.getLocalMacAddress(this));
		bundle.add("channelId", channel);
		// The password goes in the form body, not in the URL that logs and proxies keep.
		String rlt = hollyphone.request(this,url, bundle, "POST",null);
		return rlt;
	}
	
	private String getUser(Context mContext)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER()
				+ "security/queryUserInfo";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// The literal text "null" is sent as an empty number.
		if (UserNo.equals("null")) {
			UserNo = "";
		}
		bundle.add("contactPhone", UserNo);
		// GET request whose only parameter is the entered number.
		String rlt = Hollyphone.getInstance().request(mContext, url,
				bundle, "GET", null,false);
		return rlt;
	}

	// 获取并保存用户信息的线程
	private class UsersInfoThread extends Thread
	{
		private Context mContext;
		public UsersInfoThread(Context context)
			{
				mContext = context;
			}
		@Override
		public void run()
		{
			Message msg = new Message();
			  try {
				// Each "null" in the response text, including any inside string values, becomes ''
				// before parsing, so JSON nulls arrive as empty strings.
				JSONObject userJson = JSON.parseObject(getUser(mContext).replace("null", "''"));
				  boolean status = userJson.getBooleanValue("success");
				  UserVipInfo userInfo = JSON.toJavaObject(userJson.getJSONObject("returnDTO"), UserVipInfo.class);
				  userInfo.setMobileTeleNo(UserNo);
				  if(status){
					 // Replaces any earlier user's entry in the shared cache.
					 if(mCache.containsKey("UserInfo")){
						 mCache.remove("UserInfo");
					 }
					 mCache.put("UserInfo", userInfo);
						// Each field is written with its own commit, so if something throws
						// part-way the fields written before it stay saved.
						SharedPreferences share = mContext.getSharedPreferences(LOGIN_INFO, 0);
						share.edit().putString("UserNo", UserNo).commit();
						share.edit().putString("VestAreaId", userInfo.getVestAreaId()).commit();
						share.edit().putString("CustomerBrand", userInfo.getCustomerBrand()).commit();
						share.edit().putString("CustomName", userInfo.getCustomName()).commit();
						share.edit().putString("CustomType", userInfo.getCustomType()).commit();
						share.edit().putString("CustomLevel", userInfo.getCustomLevel()).commit();
						
						share.edit().putString("ProductNo", userInfo.getProductNo()).commit();
						share.edit().putString("StartDate", userInfo.getStartDate()).commit();
						share.edit().putString("NetWork", userInfo.getNetWork()).commit();
						
						share.edit().putString("CustomerBrand2", userInfo.getCustomerBrand2()).commit();
						share.edit().putString("VipNumber", userInfo.getVipNumber()).commit();

						share.edit().putString("CustomManager", userInfo.getCustomManager()).commit();
						share.edit().putString("ManagerTele", userInfo.getManagerTele()).commit();
						getSharedPreferences(LOGIN_INFO, 0).getString("UserNo", "");
						try {
							// The encrypted password is kept under "Key"; an encryption error is
							// only logged, and success is still reported.
							share.edit().putString("Key", Encryption.encrypt(PassWord)).commit();
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					 msg.what = 1;
					 mhandler.sendMessage(msg);
				 }else{
					 // A false success flag reports FAILED, whose toast shows errorString as
					 // LoginWork last set it, which may be empty here.
					 msg.what = FAILED;
					 mhandler.sendMessage(msg);
				 }
			} catch (Exception e) {
				// Any exception, parse errors included, also ends in FAILED.
				GETADS=true;
				GETMENU=true;
				msg.what = FAILED;
				mhandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRun makes a LoginWork thread that finishes after destruction drop its result.
		isRun=false;
	}
	/**
	 * Created as a field while the activity is built on the main thread, so it is bound to the
	 * main looper and every handleMessage runs on the UI thread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		getSharedPreferences(LOGIN_INFO, 0);
			switch (msg.what) {
			case FAILED:
				// Each result branch closes the progress dialog only if it is still showing, and
				// resets isRun.
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					isRun=false;
				}
				Toast.makeText(Login.this, errorString,Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Announces the login with key "me" to receivers that hold the app's permission.
				Intent in = new Intent(MessageType.PUSHMESSAGE_SEND);
				in.putExtra("key", "me");  //KEY:标记，区别是谁发送的
				sendBroadcast(in,"android.permission.HOLLY_10010_HB"); 
				Toast toast = Toast.makeText(Login.this,R.string.loginPrompt4,Toast.LENGTH_SHORT);
				toast.show();
				// 清除进度条
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					isRun=false;
				}

				// Result code 1 tells a caller that started this screen for a result that the
				// login succeeded.
				setResult(1);

				// Opened from PushMsgActivity, the screen just closes back to it; otherwise
				// MainTab is brought up with the activities above it cleared.
				if(!PushMsgActivity.class.getSimpleName().equals(from)) {
					Intent intent = new Intent(Login.this,MainTab.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();

				Intent mIntent = new Intent(MessageType.USER_CHANGEUSER);
				sendBroadcast(mIntent,"android.permission.HOLLY_10010_HB"); 
				break;
			case 9000:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					isRun=false;
				}
				Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// The looked-up number is used only if the user has not typed one yet.
				if (TextUtils.isEmpty(etUserNo.getText().toString())) {
					etUserNo.setText(msg.obj.toString());
					etPassWord.requestFocus();
				}
				break;
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					isRun=false;
				}
				Toast.makeText(Login.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
					isRun=false;
				}
				break;
			}
		};
	};
	// 获取本机号码并预填到用户编号输入框
	class GetPhoneNum implements Runnable  {
		
		@Override
		public void run() {
				// The lookup address can be overridden by the "numberUrl" value in the "settings"
				// preferences.
				HttpClient client = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet(getSharedPreferences("settings", Context.MODE_PRIVATE).getString(
							"numberUrl", "http://203.0.113.43/khtc.aspx?url=http://www.vendor.example"));
					get.addHeader("Accept", "text/html");
					HttpResponse response = client.execute(get);
					// The body is Base64 text decoded as UTF-8; only an 11-character result is
					// posted, and errors are swallowed, so the field simply stays empty.
					String num = Base64.decode(EntityUtils.toString(response.getEntity(), "utf-8"),"utf-8");
					if (num.length()==11) {
						Message msg = new Message();
						msg.what = 11;
						msg.obj = num;
						mhandler.sendMessage(msg);
					}		
				} catch (Exception e) {
				} finally {
					// Releases the client's connections whether or not the request succeeded.
					client.getConnectionManager().shutdown();
				}
			}
	}
	class forgetOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext,
					ModifyPasswordRequestActivity.class);
			String userNo = etUserNo.getText().toString();
			// The typed number is passed on only when there is one.
			if(!TextUtils.isEmpty(userNo)) {
				intent.putExtra("extra_phone_number", userNo);
			}
			startActivity(intent);
		}	
		
	}
}
