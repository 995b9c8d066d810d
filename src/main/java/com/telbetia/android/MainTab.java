/*
 * Builds the app's main tab screen: a RadioGroup switches a TabHost whose pages depend on whether
 * a user number is stored. On resume, if the stored check date differs from today, it re-validates
 * the saved credentials on a LoginThread. On success, LoginThread stores the check time and the
 * server clock offset and starts a UsersInfoThread. That thread caches the user profile in the
 * application and copies its fields into the login preferences. On failure, the stored login is
 * wiped. The userNo and passWord fields are filled in onResume and read by both threads and their
 * request helpers.
 */
package com.telbetia.android;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.Encryption;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MainTab extends TabActivity {
	/* tab标签常量 */
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_USER = "tabUser";
	public static final String TAB_ZENGZHI = "tabZengzhi";
	public static final String TAB_MORE = "tabMore";

	private RadioGroup group;
	private TabHost tabHost;
	/**
	 * At most one profile thread runs at a time; LoginThread checks isAlive before creating
	 * another.
	 */
	private UsersInfoThread mThread;// 获取用户信息的线程
	String userNo = "";
	String passWord = "";
	private LoginThread mLoginThread;// 登录线程
	private static final int LOGINFAIL = 40;// 登录失败
	private static final int LOGINSUCCESS = 41;// 登录成功
	private String errorString = "";
	/**
	 * Gates the follow-up work of LoginThread: starting the profile fetch and posting most result
	 * messages.
	 */
	private Boolean isRun = true;
	/**
	 * Counts taps on the third radio button between pauses; onPause reports it and resets it to 0.
	 */
	private int mZengZhiClickCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens an exit dialog instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitDialog dialog = new ExitDialog(this);
			dialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_tabs);

		group = (RadioGroup) this.findViewById(R.id.main_radio);
		// 获得TabHost实例
		tabHost = this.getTabHost();
		// 添加首页
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(
				new Intent(this, MainActivityNew.class)));
		// This local shadows the userNo field; it only picks which activity each tab hosts. The
		// field itself is loaded in onResume.
		String userNo = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).getString("UserNo", "");

		// 添加个人中心
		if ("".equals(userNo)) {
			tabHost.addTab(tabHost.newTabSpec(TAB_USER).setIndicator(TAB_USER)
					.setContent(new Intent(this, Login.class)));
		} else {
			tabHost.addTab(tabHost.newTabSpec(TAB_USER).setIndicator(TAB_USER).setContent(
					new Intent(this, UserCenterNew.class)));
		}

		// With no stored user, the Zengzhi tab also opens the Login screen.
		if ("".equals(userNo)) {
			tabHost.addTab(tabHost.newTabSpec(TAB_ZENGZHI).setIndicator(TAB_USER).setContent(new Intent(this, Login.class)));
		} else {
			tabHost.addTab(tabHost.newTabSpec(TAB_ZENGZHI).setIndicator(TAB_USER).setContent(
					new Intent(this, ZengZhiBusinessActivity.class)));
		}

		// 添加搜索
		tabHost.addTab(tabHost.newTabSpec(TAB_ZENGZHI).setIndicator(TAB_ZENGZHI).setContent(
				new Intent(this, SearchActivity.class)));
		// 添加更多
		tabHost.addTab(tabHost.newTabSpec(TAB_MORE).setIndicator(TAB_MORE).setContent(new Intent(this, SettingSystem.class)));

		// Maps each radio button to a tab tag; the tab's content was chosen above from the login
		// state.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_button0:
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.radio_button1:
					tabHost.setCurrentTabByTag(TAB_USER);
					break;
				case R.id.radio_button2:
					mZengZhiClickCount++;
					tabHost.setCurrentTabByTag(TAB_ZENGZHI);
					break;
				case R.id.radio_button3:
					tabHost.setCurrentTabByTag(TAB_MORE);
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
		// Re-validates the login at most once per calendar day by comparing yyyy-MM-dd strings.
		// With no Lastcheck and no TimeDely stored, the date is today, so no check runs.
		String lastcheck = new SimpleDateFormat("yyyy-MM-dd").format(share.getLong("Lastcheck",
				System.currentTimeMillis())
				- share.getLong("TimeDely", 0));
		String now = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		if (!lastcheck.equals(now)) {
			SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
			userNo = userInfo.getString("UserNo", "");
			try {
				// If decryption throws, passWord keeps its earlier value, which starts as "", so
				// the length check below then skips the login.
				passWord = Encryption.decrypt(userInfo.getString("Key", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Re-login needs an 11-character number and a 6-character password; anything else
			// skips validation.
			if (userNo.length() == 11 && passWord.length() == 6) {
				// Reuses a running LoginThread instead of starting a second one.
				if (mLoginThread == null || !mLoginThread.isAlive()) {
					mLoginThread = new LoginThread(this);
					mLoginThread.start();
					Log.i("tab", "---------验证登录-------------");
				}
			}

		}

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Sends the click count gathered since the last resume as the event value; resetting it
		// avoids counting the same taps twice.
		MobclickAgent.onEvent(this, "zengzhi_click", mZengZhiClickCount);
		mZengZhiClickCount = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 登录处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			}
		}
	};

	/**
	 * 登录
	 */
	private class LoginThread extends Thread {
		private Context mContext;

		public LoginThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			try {
				// 验证登录，锁服务器时间
				long locTime = System.currentTimeMillis();
				String result = getData();
				if (JSON.parseObject(result).getString("success").equals("true")) {
					// 成功处理
					long serverTime = JSON.parseObject(result).getJSONObject("returnDTO")
							.getLongValue("currentTimeToLong");
					SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
					share.edit().putLong("Lastcheck", locTime).commit();
					// Offset of the server clock from the device clock; for example, a server time
					// of 1,000,500 ms and a local time of 1,000,000 ms store 500.
					long timeDely = serverTime - locTime;
					share.edit().putLong("TimeDely", timeDely).commit();
					if (isRun) {
						if (mThread == null || !mThread.isAlive()) {
							mThread = new UsersInfoThread(MainTab.this);
							mThread.start();
						}
					}
				} else {
					// 清除登录信息
					SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
					// A failed validation clears every login preference and the cached UserInfo,
					// so the user is treated as logged out.
					share.edit().clear().commit();
					MyApplication mApplication = (MyApplication) getApplication();
					mApplication.mCache.remove("UserInfo");
					// Takes the text after the first ';': for example, "E1;Wrong password" gives
					// "Wrong password". A message without ';' throws, and the general catch posts
					// 9000.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");
					errorString = temp[1];
					if (isRun) {
						Message msg = new Message();
						msg.what = LOGINFAIL;
						handler.sendMessage(msg);
					}
				}
			} catch (HollyphoneException e) {
				// Only status 6001 passes the server message on; other Hollyphone errors become
				// 9000.
				if (e.getStatusCode() == 6001) {
					if (isRun) {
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
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * 获取登录验证信息
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "security/securityLogin2";
		String channel = "";
		try {
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// The distribution channel is read from the manifest meta-data; it stays "" if the
			// package lookup fails.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", userNo);
		bundle.add("password", passWord);
		bundle.add("systemType", "1");// 系统类别
		bundle.add("versionNo", getResources().getString(R.string.versionname));
		bundle.add("deviceNo", Util.getImei(this));
		bundle.add("macAddress", Util.getLocalMacAddress(this));
		bundle.add("channelId", channel);
		// The password goes in the form body, not in the URL that logs and proxies keep.
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "POST", null);

		return rlt;
	}

	private class UsersInfoThread extends Thread {
		private Context mContext;

		public UsersInfoThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				// Every "null" substring becomes '' before parsing, so null JSON values arrive as
				// empty strings; this also rewrites "null" inside string values.
				JSONObject userJson = JSON.parseObject(getUser(mContext).replace("null", "''"));
				boolean status = userJson.getBooleanValue("success");
				UserVipInfo userInfo = JSON.toJavaObject(userJson.getJSONObject("returnDTO"), UserVipInfo.class);
				userInfo.setMobileTeleNo(userNo);

				// The profile is cached and saved only when success is true; any exception is
				// printed and nothing is stored.
				if (status) {
					MyApplication application = (MyApplication) getApplication();
					Map<String, Object> mCache = application.mCache;
					// An existing UserInfo entry is replaced with the fresh profile.
					if (mCache.containsKey("UserInfo")) {
						mCache.remove("UserInfo");
					}

					mCache.put("UserInfo", userInfo);
					// Each field is committed in its own edit, so every field is written to disk
					// one by one.
					SharedPreferences share = mContext.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
					// 区域ID
					share.edit().putString("VestAreaId", userInfo.getVestAreaId()).commit();
					// 用户品牌
					share.edit().putString("CustomerBrand", userInfo.getCustomerBrand()).commit();
					// 客户姓名
					share.edit().putString("CustomName", userInfo.getCustomName()).commit();
					// 客户类型
					share.edit().putString("CustomType", userInfo.getCustomType()).commit();
					// 客户级别
					share.edit().putString("CustomLevel", userInfo.getCustomLevel()).commit();
					// 产品编码
					share.edit().putString("ProductNo", userInfo.getProductNo()).commit();
					// 入网时间
					share.edit().putString("StartDate", userInfo.getStartDate()).commit();
					// 网络类型
					share.edit().putString("NetWork", userInfo.getNetWork()).commit();
					share.edit().putString("CustomerBrand2", userInfo.getCustomerBrand2()).commit();
					share.edit().putString("VipNumber", userInfo.getVipNumber()).commit();
					// 客户经理
					share.edit().putString("CustomManager", userInfo.getCustomManager()).commit();
					// 客户经理联系电话
					share.edit().putString("ManagerTele", userInfo.getManagerTele()).commit();

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 获取用户信息
	 */
	private String getUser(Context mContext) throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "security/queryUserInfo";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// A literal "null" user number is sent as an empty string.
		if (userNo.equals("null"))
			userNo = "";
		bundle.add("contactPhone", userNo);
		String rlt = Hollyphone.getInstance().request(mContext, url, bundle, "GET", null, false);
		return rlt;
	}
}
