/*
 * Startup screen that fetches server settings, logs in again with stored credentials, loads the
 * account details and then opens MainTab. UpdateOnlineConfigThread saves server addresses into the
 * "settings" preferences and always posts 8888 from its finally block. On 8888 the handler applies
 * those addresses, shows the ad image for returning users, and either starts LoginThread or clears
 * login data. LoginThread stores the server time offset and starts UsersInfoThread, which caches
 * the user and writes the account fields. Each outcome sets GETCONFIG or GETUSER and calls
 * StartMainActivity, which opens MainTab only when both are set and this is not the first launch.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.push.PushService;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.Encryption;
import com.telbetia.phone.common.LogUtil;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;
import com.telbetia.phone.util.ImgCache.ImageWorkLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * 程序入口 启动界面，提示框.
 * 
 */
public class WelcomeActivity extends Activity {

	/**
	 * Handler message codes: GETUSERDONE ends the user-info step in any outcome and LOGINFAIL
	 * means the server rejected the login; 6001, 8888 and 9000 are used as raw numbers beside
	 * them.
	 */
	private static final int GETUSERDONE = 11;

	private static final int LOGINFAIL = 40;

	private static final int LOGINSUCCESS = 41;
	/**
	 * Application-wide map; the "UserInfo" key holds the UserVipInfo cached by UsersInfoThread and
	 * is removed whenever login data is cleared.
	 */
	Map<String, Object> mCache;
	private ViewFlipper mFlipper;
	private ImageView imageView, ivAds;

	// 记录是否第一次登陆
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Read from "isFirstTime"; while true, StartMainActivity never launches anything and only a
	 * tap on the intro image opens MainTab.
	 */
	boolean first = true;

	String userNo = "";
	String passWord = "";
	private String errorString = "";
	/**
	 * Written by the worker threads and the handler; StartMainActivity needs both true, with first
	 * false, before it schedules the launch.
	 */
	boolean GETCONFIG = false;
	boolean GETUSER = false;
	/**
	 * Cleared on back press; the delayed launch and the worker threads check it so that nothing
	 * starts or posts after the user has left.
	 */
	private Boolean isRun = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_main);

		// 获取缓存
		mCache = ((MyApplication) getApplication()).mCache;

		mFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		imageView = (ImageView) findViewById(R.id.welcome_iv_2);
		ivAds = (ImageView) findViewById(R.id.welcome_iv_3);
		// Child 0 is the plain splash, 1 the first-run intro, and 2 the ad image shown on message
		// 8888.
		mFlipper.setDisplayedChild(0);
		// 判断是否首次登陆
		sharedPreferences = getSharedPreferences("usehistory", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		first = sharedPreferences.getBoolean("isFirstTime", true);
		if (first) {
			mFlipper.setDisplayedChild(1);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is cleared only on this tap, so leaving before tapping shows the
					// intro again on the next launch.
					editor.putBoolean("isFirstTime", false);
					editor.commit();
					Intent in = new Intent();
					in.setClass(WelcomeActivity.this, MainTab.class);
					// 点击进入键后，进入主菜单
					startActivity(in);
					WelcomeActivity.this.finish();
				}
			});
		}

		// Loader sized to the screen's width and height; it is used only for the ad image loaded
		// on message 8888.
		imageWorker = new ImageResizLoader(this, getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());

		// 在线参数更新线程
		if (mUpdateOnlineConfigThread == null || !mUpdateOnlineConfigThread.isAlive()) {
			mUpdateOnlineConfigThread = new UpdateOnlineConfigThread();
			mUpdateOnlineConfigThread.start();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isRun = false;
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 设置onDestroy()方法.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 开启push服务
		Intent intent = new Intent(this, PushService.class);
		startService(intent);
	}

	/**
	 * 设置onActivityResult()方法.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 清除以前数据.
	 */
	private void clearLoginSharedData() {
		SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
		share.edit().clear().commit();// user info
		((MyApplication) getApplication()).mCache.remove("UserInfo");

		GETUSER = true;

		StartMainActivity();
	}

	/**
	 * 开启登陆状态界面.
	 */
	private void StartMainActivity() {

		// The non-short-circuit & evaluates all three operands but gives the same result as &&;
		// for example, with config fetched, user step done and first false, the launch is
		// scheduled, while a first launch never gets past here.
		if (!first & GETCONFIG & GETUSER) {

			Handler handler = new Handler();
			// Every caller runs inside the handler on the UI thread, so this Handler posts there
			// too; the 3000 ms delay keeps the splash or ad on screen.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!WelcomeActivity.this.isRun) {
						return;
					}
					Intent in = new Intent();
					in.setClass(WelcomeActivity.this, MainTab.class);
					startActivity(in);// 开启登陆状态
					WelcomeActivity.this.finish();// 结束当前界面
					LogUtil.i("welcome", "启动");
				}
			}, 3000L);
			LogUtil.i("welcome", "ads开始延迟");
		}
	}

	/**
	 * 获取用户账号身份信息.
	 */
	private class UsersInfoThread extends Thread {
		/**
		 * 初始化.
		 */
		private Context mContext;

		public UsersInfoThread(Context context) {
			mContext = context;
		}

		/**
		 * 运行用户信息线程.
		 */
		public void run() {
			Message msg = new Message();
			try {
				// Every occurrence of the text null is replaced by '' before parsing, so JSON
				// nulls become empty strings when copied into the preferences.
				JSONObject userJson = JSON.parseObject(getUser(mContext).replace("null", "''"));
				boolean status = userJson.getBooleanValue("success");
				UserVipInfo userInfo = JSON.toJavaObject(userJson.getJSONObject("returnDTO"),
						UserVipInfo.class);
				// The phone number saved at login overrides whatever number the response carried.
				userInfo.setMobileTeleNo(userNo);
				// Success, failure and any exception each send GETUSERDONE, so the launch is never
				// blocked by this request; only success updates the cache and preferences.
				if (status) {
					if (mCache.containsKey("UserInfo")) {
						mCache.remove("UserInfo");
					}
					mCache.put("UserInfo", userInfo);
					SharedPreferences share = mContext.getSharedPreferences(Login.LOGIN_INFO,
							Context.MODE_PRIVATE);
					Editor editor = share.edit();
					editor.putString("VestAreaId", userInfo.getVestAreaId());
					editor.putString("CustomerBrand", userInfo.getCustomerBrand());
					editor.putString("CustomName", userInfo.getCustomName());
					editor.putString("CustomType", userInfo.getCustomType());
					editor.putString("CustomLevel", userInfo.getCustomLevel());
					editor.putString("ProductNo", userInfo.getProductNo());
					editor.putString("StartDate", userInfo.getStartDate());
					editor.putString("NetWork", userInfo.getNetWork());
					editor.putString("CustomerBrand2", userInfo.getCustomerBrand2());
					editor.putString("VipNumber", userInfo.getVipNumber());
					editor.putString("CustomManager", userInfo.getCustomManager());
					editor.putString("ManagerTele", userInfo.getManagerTele());
					editor.commit();
					msg.what = GETUSERDONE;
					handler.sendMessage(msg);
				} else {
					msg.what = GETUSERDONE;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.what = GETUSERDONE;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 登陆线程.
	 */
	private class LoginThread extends Thread {
		/**
		 * 初始化.
		 */
		private Context mContext;

		public LoginThread(Context context) {
			mContext = context;
		}

		/**
		 * 运行登陆线程.
		 */
		public void run() {
			try {

				// The local time is taken before the request, so TimeDely includes the round trip:
				// with a server time of 1,000,500 ms and a local time of 1,000,000 ms it is +500,
				// meaning the server is ahead.
				long locTime = System.currentTimeMillis();
				String result = getData();
				// "success" is compared as the string "true"; a missing key or an unparsable reply
				// ends in the generic catch, which reports 9000.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					// 时间纠差
					long serverTime = JSON.parseObject(result).getJSONObject("returnDTO")
							.getLongValue("currentTimeToLong");
					SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);

					// This Lastcheck lives in the login preferences and holds server time; the
					// "settings" file has its own Lastcheck holding local time.
					share.edit().putLong("Lastcheck", serverTime).commit();
					long timeDely = (serverTime - locTime);
					share.edit().putLong("TimeDely", timeDely).commit();

					if (WelcomeActivity.this.isRun) {
						// GETUSER is not set on this path; it is set later when UsersInfoThread's
						// GETUSERDONE reaches the handler.
						if (mThread == null || !mThread.isAlive()) {
							mThread = new UsersInfoThread(WelcomeActivity.this);
							mThread.start();
						}
					}

				} else {
					SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
					share.edit().clear().commit();
					((MyApplication) getApplication()).mCache.remove("UserInfo");

					// errorString is split on ';' and its second part shown: "E1;bad password"
					// gives "bad password". A string with no ';' throws and ends in the generic
					// catch instead.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");
					errorString = temp[1];
					if (WelcomeActivity.this.isRun) {

						// GETUSER is set before posting so that StartMainActivity, called for
						// LOGINFAIL, already sees it.
						GETUSER = true;
						Message msg = new Message();
						msg.what = LOGINFAIL;
						handler.sendMessage(msg);
					}
				}
			} catch (HollyphoneException e) {
				GETUSER = true;
				// Status 6001 carries the exception message to a long toast; any other status gets
				// the generic network toast via 9000.
				if (e.getStatusCode() == 6001) {
					if (!WelcomeActivity.this.isRun) {
						return;
					} else {
						Message msg = new Message();
						msg.what = 6001;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}

				} else {

					Message msg = new Message();
					msg.what = 9000;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				GETUSER = true;
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				handler.sendMessage(msg);
			}
		}
	}

	private class UpdateOnlineConfigThread extends Thread {

		public UpdateOnlineConfigThread() {

		}

		public void run() {
			try {
				final SharedPreferences share = getSharedPreferences("settings", Context.MODE_PRIVATE);
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				String agoTime = format1.format(share.getLong("Lastcheck", 0));
				String today = format1.format(System.currentTimeMillis());
				// Fetched from the "configUrl" setting, or from the built-in default when none is
				// stored.
				String result = getConfig();
				if (JSON.parseObject(result).getString("success").equals("true")) {

					share.edit().putLong("Lastcheck", System.currentTimeMillis()).commit();

					JSONObject mJsonObject = JSON.parseObject(result).getJSONObject("returnDTO");
					JSONArray serList = mJsonObject.getJSONArray("serverAddressList");
					// Each serverAddressList entry is stored under its "type" with its "ipaddress"
					// as the value; the handler later reads the server_8881, server_8082,
					// server_3001 and server_8011 keys.
					for (int i = 0; i < serList.size(); i++) {
						share.edit().putString(serList.getJSONObject(i).getString("type"),
								serList.getJSONObject(i).getString("ipaddress")).commit();

					}

					share.edit().putString("helpLink", mJsonObject.getString("helpLink")).commit();
					share.edit().putString("startLink", mJsonObject.getString("startLink")).commit();
					// 通知开始延迟
					GETCONFIG = true;
				} else {
					GETCONFIG = true;
					Message msg = new Message();
					msg.what = 9000;
					handler.sendMessage(msg);

				}
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					// If the screen has already closed, GETCONFIG stays false, but the finally
					// block still posts 8888.
					if (!WelcomeActivity.this.isRun) {
						return;
					} else {
						GETCONFIG = true;
						Message msg = new Message();
						msg.what = 6001;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}
				} else {
					GETCONFIG = true;
					Message msg = new Message();
					msg.what = 9000;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GETCONFIG = true;
				Message msg = new Message();
				msg.what = 9000;
				handler.sendMessage(msg);
			} finally {
				// 服务器地址获取结束
				Message msg = new Message();
				msg.what = 8888;
				handler.sendMessage(msg);
			}

		}

	}

	/**
	 * 设置handler并初始化.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8888:

				// Returning users see the ad page with the "startLink" image; first-run users stay
				// on the intro.
				if (!first) {
					mFlipper.setDisplayedChild(2);

					imageWorker.setLoadingImage(R.drawable.welcome_bg);
					imageWorker.loadImage(getSharedPreferences("settings", Context.MODE_PRIVATE).getString(
							"startLink", ""), ivAds);
				}

				// makeServer
				final SharedPreferences share = getSharedPreferences("settings", Context.MODE_PRIVATE);
				// Each server address keeps its current Hollyphone value when the config fetch
				// stored nothing under that key.
				Hollyphone.setMAINSERVERIP(share.getString("server_8881", Hollyphone.getMAINSERVERIP()));
				Hollyphone.setCHATSERVERIP(share.getString("server_8082", Hollyphone.getCHATSERVERIP()));
				Hollyphone.setPUSHSERVERIP(share.getString("server_3001", Hollyphone.getPUSHSERVERIP()));
				Hollyphone.setMEDIASERVERIP(share.getString("server_8011", Hollyphone.getMEDIASERVERIP()));

				SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
				userNo = settings.getString("UserNo", "");
				try {
					passWord = Encryption.decrypt(settings.getString("Key", ""));
					// Credentials count as valid only if the decrypted password has 6 characters
					// and the number 11; an empty number, a null password or a decryption
					// exception clears the login data instead.
					if (passWord == null || passWord.length() != 6 || userNo.length() != 11) {
						clearLoginSharedData();
					} else {
						// LoginThread is not started while an earlier one is still alive.
						if (mLoginThread == null || !mLoginThread.isAlive()) {
							mLoginThread = new LoginThread(WelcomeActivity.this);
							mLoginThread.start();
						}
					}
				} catch (Exception e) {
					clearLoginSharedData();
					e.printStackTrace();
				}
				break;
			case GETUSERDONE:
				GETUSER = true;
				StartMainActivity();
				break;
			case LOGINFAIL:
				// errorString was written by LoginThread before it sent this message.
				Toast.makeText(WelcomeActivity.this, errorString, Toast.LENGTH_SHORT).show();
				StartMainActivity();
				break;

			case 6001:
				// msg.obj holds the exception message set by whichever thread reported 6001.
				Toast.makeText(WelcomeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				StartMainActivity();
				break;
			case 9000:
				Toast.makeText(WelcomeActivity.this, "网络不给力,请稍等...", Toast.LENGTH_SHORT).show();
				StartMainActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取用户信息.
	 * 
	 * @param mContext
	 *            ,上下文.
	 * @return 用户信息.
	 * @throws MalformedURLException
	 *             ,异常.
	 * @throws IOException
	 *             ,异常.
	 * @throws HollyphoneException
	 *             ,异常.
	 */
	private String getUser(Context mContext) throws MalformedURLException, IOException,
			HollyphoneException {
		// GET request carrying only the phone number; a stored "null" string is sent as empty.
		String url = Hollyphone.getSERVER() + "security/queryUserInfo";
		HollyphoneParameters bundle = new HollyphoneParameters();
		if (userNo.equals("null")) {
			userNo = "";
		}
		bundle.add("contactPhone", userNo);
		String rlt = Hollyphone.getInstance().request(mContext, url, bundle, "GET", null, false);
		return rlt;
	}

	/**
	 * 获取配置信息.
	 * 
	 * @return 配置信息.
	 * @throws MalformedURLException
	 *             ,异常.
	 * @throws IOException
	 *             ,异常.
	 * @throws HollyphoneException
	 *             ,异常.
	 */
	private String getConfig() throws MalformedURLException, IOException, HollyphoneException {
		// The address comes from settings, falling back to the built-in default; the reply holds
		// the server list and the help and start links.
		String url = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("configUrl",
				"http://203.0.113.38:8881/HPService/jersey/security/getServerAddress");
		String rlt = Hollyphone.getInstance().request(this, url, new HollyphoneParameters(), "GET", null);
		return rlt;
	}

	/**
	 * 获取登陆信息.
	 * 
	 * @return 登陆信息.
	 * @throws MalformedURLException
	 *             ,异常.
	 * @throws IOException
	 *             ,异常.
	 * @throws HollyphoneException
	 *             ,异常.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "security/securityLogin2";
		// Channel id comes from the manifest meta-data "UMENG_CHANNEL" and stays empty if the
		// package lookup fails.
		String channel = "";
		// 获取渠道号
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", userNo);
		bundle.add("password", passWord);
		bundle.add("systemType", "1");
		bundle.add("versionNo", getResources().getString(R.string.versionname));
		bundle.add("deviceNo", Util.getImei(this));
		bundle.add("macAddress", Util.getLocalMacAddress(this));
		bundle.add("channelId", channel);

		// The password goes in the form body, not in the URL that logs and proxies keep.
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "POST", null);

		// The whole login reply is logged before being returned for LoginThread to parse.
		LogUtil.i("welcome login", rlt);
		return rlt;
	}

	/**
	 * Kept so the config, login and user-info steps are never started twice while an earlier
	 * thread is alive.
	 */
	private LoginThread mLoginThread;
	private UsersInfoThread mThread;
	private UpdateOnlineConfigThread mUpdateOnlineConfigThread;

	ImageWorkLoader imageWorker;
}
