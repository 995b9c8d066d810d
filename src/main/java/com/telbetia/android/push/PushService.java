/*
 * Keeps a socket connection to the push server open for the logged-in user and turns events that
 * arrive on it into stored messages, app broadcasts and status-bar notifications. onCreate opens
 * the database adapter, starts a catch-up fetch (getPush) of messages missed while offline, and
 * registers two receivers. onStartCommand builds the static client once and connects it unless a
 * reconnect is already pending. The callback handler cbHandler sends the user's identity on
 * connect, retries with a growing delay on errors, and dispatches the "get broadcast",
 * "chatbroadcast" and "sendPromptMenu" events. Login state is read fresh from the Login.LOGIN_INFO
 * preferences each time, and an empty UserNo is treated as logged out.
 */
package com.telbetia.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telbetia.android.ChatActivity;
import com.telbetia.android.IvrActivity;
import com.telbetia.android.Login;
import com.telbetia.android.MyApplication;
import com.telbetia.android.NewActivityDetail;
import com.telbetia.android.PushMsgActivity;
import com.telbetia.android.R;
import com.telbetia.android.resource.BizMessage;
import com.telbetia.android.resource.ChatMessage;
import com.telbetia.android.resource.MessageType;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.common.LogUtil;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.socket.SocketIOClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
	/**
	 * Fetched in onCreate; it posts the three kinds of notification and cancels the push
	 * notification in onDestroy.
	 */
	private NotificationManager mNM;
	/**
	 * Static; onDestroy clears it, and onStartCommand builds a client only when none exists yet.
	 */
	private static SocketIOClient client;
	/**
	 * Starts as the application's shared adapter, and bcrUserChange replaces it with a new
	 * DBAdapter. Each read or write path opens it first if it is closed.
	 */
	private DBAdapter dbAdapter;
	private NetworkInfo info;
	/**
	 * Notification ids reuse string resource ids, so each kind of notification has one slot and a
	 * new notification of that kind replaces the previous one instead of stacking.
	 */
	private static int PUSH_NOTIFICATIONS = R.string.app_name;
	private static int CHAT_NOTIFICATIONS = R.string.versionname;
	private static int HD_NOTIFICATIONS = R.string.newhd;
	/**
	 * Holds the first argument of the latest socket event; each call to on() overwrites it.
	 */
	String value = "";
	/**
	 * Set by getPush to the actContent of the last stored "01" message and passed by
	 * showHdNotification as the actId extra.
	 */
	String hdid = "";
	Handler handler = new Handler();
	public boolean identitySuccess = false;
	/**
	 * Reset at the start of each getPush run, then counts only the rows actually inserted in that
	 * run.
	 */
	int getPushCount = 0;
	private boolean isivr = false;
	private Thread mThread = null;
	/**
	 * Counts reconnect attempts made after errors. onError increments it, while onConnect and
	 * onCreate reset it to zero, and waiting() turns it into a delay.
	 */
	private int waiting;
	private ConnectivityManager connectivityManager;
	
	/**
	 * Cache for the "settings" preferences, used only by getSettingsSharedPreferences. Local
	 * variables of the same name elsewhere shadow it and hold the login preferences instead.
	 */
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate() {
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		MyApplication myApplication = (MyApplication) getApplication();
		dbAdapter = myApplication.dbAdapter;
		// Opened here so that the catch-up thread started below finds the adapter ready.
		if (!dbAdapter.isOpen()) dbAdapter.open();
		SharedPreferences mSharedPreferences = getSharedPreferences(
				Login.LOGIN_INFO, MODE_PRIVATE);
		String userno = mSharedPreferences.getString("UserNo", "");
		// The user counts as logged in only when UserNo is neither empty nor the literal string
		// "null". The non-short-circuit & evaluates both tests but gives the same result as &&.
		boolean result = (userno.equals("null") ? false : true)
				& (userno.equals("") ? false : true);
		// The catch-up runs on its own thread because getData makes a blocking network request,
		// which must not run on the main thread.
		if (result)
			new Thread(getPush).start();
		
		// bcrMsg sees every outgoing call, while the user-change receiver below accepts only
		// senders that hold the custom permission.
		registerReceiver(bcrMsg, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));
		registerReceiver(bcrUserChange, new IntentFilter(MessageType.SERVICE_CHANGEUSER), "android.permission.HOLLY_10010_HB", null);
		
		waiting = 0;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start, or the first start after onDestroy cleared the static client,
		// builds a client; later starts reuse it.
		if (client == null) {
			SocketConn();
		}
		SharedPreferences mSharedPreferences = getSharedPreferences(
				Login.LOGIN_INFO, MODE_PRIVATE);
		String userno = mSharedPreferences.getString("UserNo", "");
		// Connects only when logged in and when onError has no retry pending, so a second connect
		// is not stacked on top of the one onError already issued.
		if (!"".equals(userno) && client != null && !isReconn) {
			client.connect();
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Only the push notification is cancelled; any chat or activity notification stays
		// visible.
		mNM.cancel(PUSH_NOTIFICATIONS);
		unregisterReceiver(bcrMsg);
		unregisterReceiver(bcrUserChange);
		try {
			if (client != null) {
				client.disconnect();
				isReconn = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			isReconn = false;
		}
		// Clearing the static client makes the next onStartCommand build a fresh one.
		client = null;
		Log.i("service", "进程关闭");
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// The service restarts itself whenever a network is connected, so stopping it while online
		// leads straight to a new instance.
		if (info != null && info.isConnected()) {
			startService(new Intent(this, PushService.class));
		}
	}

	SocketIOClient.Handler cbHandler = new SocketIOClient.Handler() {

		@Override
		public void onMessage(String message) {
		}

		@Override
		public void onJSON(JSONObject json) {
		}

		@Override
		public void onError(Exception error) {
			// Retries in place: it sleeps waiting() seconds on the calling thread, then
			// reconnects. For example, after three failed retries waiting is 3 and the delay is 10
			// s; after seven it is 7 and the delay is 60 s. Nothing is retried while logged out or
			// with no connected network.
			LogUtil.d("client error", "error!" + error.getMessage());
			ConnectivityManager connectivityManager = (ConnectivityManager) PushService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					SharedPreferences mSharedPreferences = getSharedPreferences(
							Login.LOGIN_INFO, MODE_PRIVATE);
					String userno = mSharedPreferences.getString("UserNo", "");
					if (!"".equals(userno)) {
						try {
				            Thread.sleep(waiting() * 1000);
				            if (client != null) {
				            	client.connect();
				            }
							// waiting() is evaluated before the increment below, so the log shows
							// the delay that was just used.
							Log.i("client wait:", waiting() + "s");
							// Marks a retry as pending, so onStartCommand and bcrUserChange hold
							// off their own connect calls until onConnect or onDisconnect clears
							// the flag.
							isReconn = true;
							waiting += 1;
						} catch (InterruptedException e) {
							e.printStackTrace();
							isReconn = false;
						}
					}
				}
			} else {
				// With no active network the retry is dropped; a later onStartCommand or user
				// change has to connect again.
				isReconn = false;
			}
		}

		@Override
		public void onDisconnect(int code, String reason) {
			Log.i("pushservice socket disconnect", "code:" + code + ";");
			System.out.println("onDisconnect成功!");
			// Clearing the flag lets the next onStartCommand or user change issue a connect.
			isReconn = false;
		}

		@Override
		public void onConnect() {

			System.out.println("onconnect成功!");
			isReconn = false;
			// A successful connect ends the retry cycle and sets the delay back to the shortest
			// step of 10 s.
			waiting = 0;
			try {
				SharedPreferences mSharedPreferences = getSharedPreferences(
						Login.LOGIN_INFO, MODE_PRIVATE);
				String userno = mSharedPreferences.getString("UserNo", "");
				// Sends the user's identity as a single-element array argument, built from the
				// login preferences plus the fixed systemType and versionNo. CustomerBrand
				// defaults to "OTHER"; other fields default to an empty string. If a put throws
				// JSONException, nothing is emitted.
				if (!"".equals(userno)) {
					JSONObject sendVip = new JSONObject();
					sendVip.put("mobileTeleNo", userno);
					sendVip.put("vestAreaId",
							mSharedPreferences.getString("VestAreaId", ""));
					sendVip.put("startDate",
							mSharedPreferences.getString("StartDate", ""));
					sendVip.put("netWork",
							mSharedPreferences.getString("NetWork", ""));
					sendVip.put("customerBrand", mSharedPreferences.getString(
							"CustomerBrand", "OTHER"));
					sendVip.put("customerBrand2",
							mSharedPreferences.getString("CustomerBrand2", ""));
					sendVip.put("customType",
							mSharedPreferences.getString("CustomType", ""));
					sendVip.put("productNo",
							mSharedPreferences.getString("ProductNo", ""));
					sendVip.put("customLevel",
							mSharedPreferences.getString("CustomLevel", ""));
					sendVip.put("systemType", "1");
					sendVip.put("versionNo", "1.1.2");
					sendVip.put("vipNumber",
							mSharedPreferences.getString("VipNumber", ""));
					JSONArray mArray = new JSONArray();
					mArray.put(sendVip);
					Log.i("identityUserInfo", sendVip.toString());
					client.emit("identityUserInfo", mArray);
				}
			} catch (JSONException e) {
			}
		}


		@Override
		public void on(String event, JSONArray arguments) {
			// Reopened here because bcrUserChange may have closed the previous adapter and swapped
			// in a new one.
			if (!dbAdapter.isOpen()) dbAdapter.open();
			try {
				// Only the first argument is read. An empty array throws JSONException, which the
				// catch below swallows.
				value = arguments.get(0).toString();
				if ("get broadcast".equals(event)) {
					com.alibaba.fastjson.JSONObject msgjson = JSON.parseObject(value);
						// actType decides how the row is stored. "00" keeps the server id and
						// modelType; "01" uses actContent as the id and type "60"; "02" uses the
						// server id and type "70" and stores actContent as the date. Any other
						// value is ignored, and a missing actType makes equals throw, which the
						// final catch swallows.
						if (msgjson.getString("actType").equals("00")){
							BizMessage msg = new BizMessage();
							msg.setMsgid(msgjson.getString("id"));
							msg.setMsgtype(msgjson.getString("modelType"));
							msg.setCreatetime(msgjson.getString("createTime"));
							msg.setTitle(msgjson.getString("title"));
							msg.setCover(Util.SaveImg(msgjson.getString("imgUrl")));
							msg.setDigest(msgjson.getString("content"));
							msg.setUrl(msgjson.getString("contentUrl"));
							// The broadcast and notification follow only when insert reports
							// success.
							if (dbAdapter.insert(msg)) {
								Intent in = new Intent(MessageType.PUSHMESSAGE_RECEIVE);
								in.putExtra("key", "get broadcast");
								sendBroadcast(in, "android.permission.HOLLY_10010_HB");
								// The notification is skipped when Util.isTopActivy reports
								// ".PushMsgActivity", since the list already on screen gets the
								// broadcast.
								if (!Util.isTopActivy(PushService.this, ".PushMsgActivity")) {
									pushNotification.run();
								}
							}
						} else if (msgjson.getString("actType").equals("01")){
							BizMessage msg = new BizMessage();
							msg.setMsgid(msgjson.getString("actContent"));
							msg.setMsgtype("60");
							msg.setCreatetime(msgjson.getString("createTime"));
							msg.setTitle(msgjson.getString("title"));
							msg.setCover(Util.SaveImg(msgjson.getString("imgUrl")));
							msg.setDigest(msgjson.getString("content"));
							msg.setUrl(msgjson.getString("contentUrl"));
							if (dbAdapter.insert(msg)) {
								Intent in = new Intent(MessageType.PUSHMESSAGE_RECEIVE);
								in.putExtra("key", "get broadcast");
								sendBroadcast(in, "android.permission.HOLLY_10010_HB");
								if (!Util.isTopActivy(PushService.this, ".PushMsgActivity")) {
									pushNotification.run();
								}
							}
						} else if (msgjson.getString("actType").equals("02")){
							BizMessage msg = new BizMessage();
							msg.setMsgid(msgjson.getString("id"));
							msg.setMsgtype("70");
							msg.setCreatetime(msgjson.getString("createTime"));
							msg.setTitle(msgjson.getString("title"));
							msg.setCover(Util.SaveImg(msgjson.getString("imgUrl")));
							msg.setDigest(msgjson.getString("content"));
							msg.setUrl(msgjson.getString("contentUrl"));
							msg.setDate(msgjson.getString("actContent"));
							if (dbAdapter.insert(msg)) {
								Intent in = new Intent(MessageType.PUSHMESSAGE_RECEIVE);
								in.putExtra("key", "get broadcast");
								sendBroadcast(in, "android.permission.HOLLY_10010_HB");
								if (!Util.isTopActivy(PushService.this, ".PushMsgActivity")) {
									pushNotification.run();
								}
							}
						}
				} else if ("chatbroadcast".equals(event)) {
					// Chat entries sit under returnDTO.onlineList, and each entry's sendcontent is
					// a JSON string that is parsed a second time.
					com.alibaba.fastjson.JSONArray msgjson = JSON.parseObject(value)
							.getJSONObject("returnDTO").getJSONArray("onlineList");
					boolean stored = false;
					for (int i = 0; i < msgjson.size(); i++) {
						com.alibaba.fastjson.JSONObject msg = msgjson.getJSONObject(i);
						ChatMessage message = new ChatMessage();
						message.setMsgid(msg.getString("id"));
						message.setSendtime(msg.getLongValue("sendtimems"));
						message.setType(1);
						com.alibaba.fastjson.JSONObject content = JSON.parseObject(msg.getString("sendcontent"));
						// modelType 1 stores the text as the title, 2 saves imgurl as the cover,
						// and 3 keeps contentUrl. Any other value leaves msgtype unset, but the
						// row is still inserted.
						if (content.getIntValue("modelType") == 1) {
							message.setMsgtype(MessageType.MESSAGE_SMS);
							message.setTitle(content.getString("content"));
						} else if (content.getIntValue("modelType") == 2) {
							message.setMsgtype(MessageType.MESSAGE_IMG);
							message.setCover(Util.SaveImg(content.getString("imgurl")));
						} else if (content.getIntValue("modelType") == 3) {
							message.setMsgtype(MessageType.MESSAGE_VOD);
							message.setUrl(content.getString("contentUrl"));
						}
						// After a successful insert, a receipt for that id is sent synchronously
						// with getData(String). If that request throws, the rest of the loop and
						// the broadcast below are skipped.
						if (dbAdapter.insertChat(message) != -1) {
							stored = true;
							getData(msg.getString("id"));
						}
					}
					// The broadcast fires once after the loop, even when nothing was inserted or
					// the list was empty; the notification only when something was inserted.
					Intent in = new Intent(MessageType.CHATMESSAGE_RECEIVE);
					in.putExtra("key", "newchat");
					sendBroadcast(in, "android.permission.HOLLY_10010_HB");
					if (stored && !Util.isTopActivy(PushService.this, ".ChatActivity")) {
						chatNotification.run();
					}
				} else if ("sendPromptMenu".equals(event)) {
					// "1" sets isivr and broadcasts IVR_SHOW, and "4" broadcasts IVR_CALL_ONHOOK.
					// "2", "3" and any other value do nothing.
					if (value.equals("1")) {
						isivr = true;
						Intent in = new Intent(MessageType.IVR_SHOW);
						sendBroadcast(in, "android.permission.HOLLY_10010_HB");
					} else if (value.equals("2")) {
					} else if (value.equals("3")) {
					} else if (value.equals("4")) {
						Intent in = new Intent(MessageType.IVR_CALL_ONHOOK);
						sendBroadcast(in, "android.permission.HOLLY_10010_HB");
					}
				}
			} catch (JSONException e) {
				// Every failure is only printed, so a malformed event is dropped without touching
				// the connection or the retry state.
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectToEndpoint(String endpoint) {

		}
	};
	/**
	 * True from onError's retry until the next onConnect or onDisconnect, or until a retry is
	 * abandoned. onStartCommand and bcrUserChange check it before calling connect.
	 */
	boolean isReconn = false;
	
	// Reconnect delay in seconds, chosen by the number of failed attempts
	private int waiting() {
		int i = 0;
		// Delay by count: 0 to 5 gives 10, 6 to 10 gives 60, 11 to 20 gives 50, and above 20 gives
		// 100.
		if (waiting > 20) {
			i = 100;
		} else if (waiting > 10) {
			i = 50;
		} else if (waiting > 5) {
			i = 60;
		} else {
			i = 10;
		}
		return i;
	}

	private void SocketConn() {
		// Only builds the client from the server URL without connecting it; the caller must call
		// connect later. URI.create throws IllegalArgumentException for a malformed URL.
		String url = Hollyphone.getPUSHSERVER();
		client = new SocketIOClient(URI.create(url), cbHandler);
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients receive a plain Binder whose onTransact only defers to the default, so no
		// calls are exposed.
		return mBinder;
	}

	private void showPushNotification(int moodId, String string) {
		Notification notification = new Notification(moodId, null,
				System.currentTimeMillis());
		Intent in = new Intent();
		in.setClass(this, PushMsgActivity.class);
		// Tapping the notification opens PushMsgActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, in, 0);
		notification.setLatestEventInfo(this, "新消息", string, contentIntent);
		// Sound and vibration both default to on when unset. Sound assigns defaults and vibration
		// ORs into it; with both off, defaults stays 0 and the notification is silent.
		boolean isSoundEnabled = getSettingsSharedPreferences().getBoolean(
				"sound_settings", true);
		boolean isVirbateEnabled = getSettingsSharedPreferences().getBoolean(
				"vibrate_settings", true);
		if (isSoundEnabled)
			notification.defaults = Notification.DEFAULT_SOUND;
		if (isVirbateEnabled)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNM.notify(PUSH_NOTIFICATIONS, notification);
	}

	private void showChatNotification(int moodId, String string) {
		Notification notification = new Notification(moodId, null,
				System.currentTimeMillis());
		Intent in = new Intent();
		in.setClass(this, ChatActivity.class);
		// Same as the push notification, but tapping it opens ChatActivity under the chat slot.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, in, 0);
		notification.setLatestEventInfo(this, "新消息", string, contentIntent);
		boolean isSoundEnabled = getSettingsSharedPreferences().getBoolean(
				"sound_settings", true);
		boolean isVirbateEnabled = getSettingsSharedPreferences().getBoolean(
				"vibrate_settings", true);
		if (isSoundEnabled)
			notification.defaults = Notification.DEFAULT_SOUND;
		if (isVirbateEnabled)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNM.notify(CHAT_NOTIFICATIONS, notification);
	}

	private void showHdNotification(int moodId, String string) {
		Notification notification = new Notification(moodId, null,
				System.currentTimeMillis());
		Intent in = new Intent();
		Bundle mBundle = new Bundle();
		// actId comes from hdid as set by the most recent getPush run, and "from" tells
		// NewActivityDetail the launch came from a notification.
		mBundle.putString("actId", hdid);
		mBundle.putString("from", "NotifyingService");
		in.putExtras(mBundle);
		in.setClass(this, NewActivityDetail.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, in, 0);
		notification.setLatestEventInfo(this, "活动提醒", string, contentIntent);
		boolean isSoundEnabled = getSettingsSharedPreferences().getBoolean(
				"sound_settings", true);
		boolean isVirbateEnabled = getSettingsSharedPreferences().getBoolean(
				"vibrate_settings", true);
		if (isSoundEnabled)
			notification.defaults = Notification.DEFAULT_SOUND;
		if (isVirbateEnabled)
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		mNM.notify(HD_NOTIFICATIONS, notification);
	}

	/**
	 * These runnables are called with run() directly, so they execute on the calling
	 * socket-callback or worker thread rather than being posted.
	 */
	private Runnable pushNotification = new Runnable() {
		@Override
		public void run() {
			showPushNotification(R.drawable.ic_10010, getString(R.string.newmsg));
		}
	};
	private Runnable chatNotification = new Runnable() {
		@Override
		public void run() {
			showChatNotification(R.drawable.ic_10010, getString(R.string.newmsg));
		}
	};
	private Runnable hdNotification = new Runnable() {
		@Override
		public void run() {
			showHdNotification(R.drawable.ic_10010, getString(R.string.newhd));
		}
	};

	
	/**
	 * On a user change, a fresh DBAdapter is opened first. If a network is connected, a logged-in
	 * user is identified when the client is connected, connected when the client exists but is not
	 * connected, or given a new client when there is none; a logged-out user is disconnected. With
	 * no active network, a connected client is disconnected.
	 */
	private BroadcastReceiver bcrUserChange = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			if (dbAdapter != null && dbAdapter.isOpen())
				dbAdapter.close();
			MyApplication myApplication = (MyApplication) getApplication();
			dbAdapter = myApplication.dbAdapter;
			// The service then works on its own new DBAdapter rather than the application's
			// instance, and later opens go to that one.
			dbAdapter = new DBAdapter(PushService.this);
			if (!dbAdapter.isOpen())
				dbAdapter.open();
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected()) {
					try {
						SharedPreferences mSharedPreferences = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE);
						String UserNo = mSharedPreferences.getString("UserNo", "");
						if (!"".equals(UserNo)) {
							// The identity is resent only on a live connection; otherwise
							// onConnect sends it once a connect succeeds.
							if (client != null && client.isConnected()) {
								JSONObject sendVip = new JSONObject();
								sendVip.put("mobileTeleNo", UserNo);
								sendVip.put("vestAreaId", mSharedPreferences.getString("VestAreaId", ""));
								sendVip.put("startDate", mSharedPreferences.getString("StartDate", ""));
								sendVip.put("netWork", mSharedPreferences.getString("NetWork", ""));
								sendVip.put("customerBrand", mSharedPreferences.getString("CustomerBrand", "OTHER"));
								sendVip.put("customerBrand2", mSharedPreferences.getString("CustomerBrand2", ""));
								sendVip.put("customType", mSharedPreferences.getString("CustomType", ""));
								sendVip.put("productNo", mSharedPreferences.getString("ProductNo", ""));
								sendVip.put("customLevel", mSharedPreferences.getString("CustomLevel", ""));
								sendVip.put("systemType", "1");
								sendVip.put("versionNo", "1.1.2");
								sendVip.put("vipNumber", mSharedPreferences.getString("VipNumber", ""));
								JSONArray mArray = new JSONArray();
								mArray.put(sendVip);
								client.emit("identityUserInfo", mArray);
							} else if (client != null && !client.isConnected()) {
								// Skipped while an onError retry is pending, so that retry is not
								// doubled.
								if(!isReconn)
									client.connect();
							} else if (client == null) {
								// This builds the client without connecting it; the connect comes
								// from a later onStartCommand or user change.
								SocketConn();
							}
							// The catch-up fetch runs for the new user whichever connection branch
							// was taken.
							new Thread(getPush).start();
						} else {
							if (client != null && client.isConnected()) {
								client.disconnect();
								isReconn = false;
							}
						}
					} catch (JSONException e) {
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				if (client != null && client.isConnected()) {
					try {
						client.disconnect();
						isReconn = false;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
		private BroadcastReceiver bcrMsg = new BroadcastReceiver() {
			// Outgoing numbers that start with "10010" have their result data set to the same
			// number, so the dialled number stays the same; other numbers are left untouched.
			public void onReceive(Context context, Intent intent) {
				String phonenunber = intent
						.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				Log.i("OutCallReceiver", phonenunber);
				if (phonenunber.startsWith("10010")) {
					setResultData(phonenunber);
				}
			}
		};

	private Runnable getPush = new Runnable() {

		@Override
		public synchronized void run() {
			if (!dbAdapter.isOpen()) dbAdapter.open();
			try {
				getPushCount = 0;
				// The response lists missed messages under returnDTO.pushMsgList. This path
				// handles only actType "00" and "01"; "01" also records hdid. Any network or parse
				// failure ends the run: rows already inserted stay, but no broadcast is sent.
				String result = getData(Hollyphone.getInstance());
				Log.i("消息补偿", result);
				JSONObject object = new JSONObject(result);
				JSONArray resultArray = object.getJSONObject("returnDTO").getJSONArray("pushMsgList");
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject messObject = resultArray.getJSONObject(i);
					if (messObject.getString("actType").equals("00")){
						BizMessage msg = new BizMessage();
						msg.setMsgid(messObject.getString("id"));
						msg.setMsgtype(messObject.getString("modelType"));
						msg.setCreatetime(messObject.getString("createTime"));
						msg.setTitle(messObject.getString("title"));
						msg.setCover(Util.SaveImg(messObject.getString("imgUrl")));
						msg.setDigest(messObject.getString("content"));
						msg.setUrl(messObject.getString("contentUrl"));
						if (dbAdapter.insert(msg)) {
							getPushCount += 1;
						}
					} else if (messObject.getString("actType").equals("01")){
						BizMessage msg = new BizMessage();
						msg.setMsgid(messObject.getString("actContent"));
						msg.setMsgtype("60");
						msg.setCreatetime(messObject.getString("createTime"));
						msg.setTitle(messObject.getString("title"));
						msg.setCover(Util.SaveImg(messObject.getString("imgUrl")));
						msg.setDigest(messObject.getString("content"));
						msg.setUrl(messObject.getString("contentUrl"));
						if (dbAdapter.insert(msg)) {
							getPushCount += 1;
							hdid = messObject.getString("actContent");
						}
					}
				}
				Log.i("count", getPushCount + "");
				// One broadcast and one notification cover the whole batch, and only when
				// something new was stored; the notification is skipped when the list is on top.
				if (getPushCount > 0) {
					Intent in = new Intent(MessageType.PUSHMESSAGE_RECEIVE);
					in.putExtra("key", "get broadcast");
					sendBroadcast(in, "android.permission.HOLLY_10010_HB");
					if (!Util.isTopActivy(PushService.this, ".PushMsgActivity")) {
						pushNotification.run();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private SharedPreferences getSettingsSharedPreferences() {
		if (mSharedPreferences == null) {
			mSharedPreferences = getSharedPreferences("settings",
					Context.MODE_PRIVATE);
		}
		return mSharedPreferences;
	}

	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		// Passes dbAdapter.lasttime() as atTime together with the user's profile fields and
		// returns the raw response text. A UserNo of "null" is sent as empty.
		String url = Hollyphone.getSERVER() + "pushMsgManager/queryPushMsgTrace";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences mSharedPreferences = getSharedPreferences(
				Login.LOGIN_INFO, MODE_PRIVATE);
		if (!dbAdapter.isOpen()) dbAdapter.open();
		String lasttime = dbAdapter.lasttime();
		String userno = mSharedPreferences.getString("UserNo", "");
		userno = (userno.equals("null") ? "" : userno);
		bundle.add("telePhone", userno);
		bundle.add("customerBrand",
				mSharedPreferences.getString("CustomerBrand", "OTHER"));
		bundle.add("atTime", lasttime);
		bundle.add("customerBrand",
				mSharedPreferences.getString("CustomerBrand", "OTHER"));
		bundle.add("vestAreaId",
				mSharedPreferences.getString("VestAreaId", ""));
		bundle.add("startDate",
				mSharedPreferences.getString("StartDate", ""));
		bundle.add("netWork", mSharedPreferences.getString("NetWork", ""));
		bundle.add("customerBrand2",
				mSharedPreferences.getString("CustomerBrand2", ""));
		bundle.add("productNo",
				mSharedPreferences.getString("ProductNo", ""));
		bundle.add("customLevel",
				mSharedPreferences.getString("CustomLevel", ""));
		bundle.add("systemType", "1");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		Log.i("get push", "last:" + lasttime + ":no:" + userno);
		return rlt;
	}

	private String getData(String msgid) throws MalformedURLException,
			IOException, HollyphoneException {
		// Sends a read receipt for one chat message id to the chat server and returns the raw
		// response.
		String url = Hollyphone.getCHATSERVER() + "clientReturnReceiptAction";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences mSharedPreferences = getSharedPreferences(
				Login.LOGIN_INFO, MODE_PRIVATE);
		String userno = mSharedPreferences.getString("UserNo", "");
		userno = (userno.equals("null") ? "" : userno);
		bundle.add("userid", userno);
		bundle.add("ids", msgid);
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}
	
	private String getIvrMenu() throws MalformedURLException, IOException,
	HollyphoneException {
		// Requests the IVR menu for the user's number and brand, returning the raw response text.
		String url = Hollyphone.getIVRSERVER() + "queryIvrMenu";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences mSharedPreferences = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		String customerBrand = mSharedPreferences.getString("CustomerBrand", "OTHER");
		String userno = mSharedPreferences.getString("UserNo", "");
		userno = (userno.equals("null") ? "" : userno);
		bundle.add("mobileTeleNo", userno);
		bundle.add("brand", customerBrand);
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}
	
	private Runnable mIVRReceived = new Runnable() {
		@Override
		public void run() {
			// Sends the IVR receipt off the main thread and logs the reply; any failure is dropped
			// silently.
			try {
				String result = getIvrMenuReceived();
				Log.i("ivrresult", result);
			} catch (Exception e) {
			}
		}
		
	};
	
	private String getIvrMenuReceived() throws MalformedURLException, IOException,
	HollyphoneException {
		// Reports back to the IVR server for the user's number and returns the raw response.
		String url = Hollyphone.getIVRSERVER() + "clientReturnReceipt";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences mSharedPreferences = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		String userno = mSharedPreferences.getString("UserNo", "");
		userno = (userno.equals("null") ? "" : userno);
		bundle.add("mobileTeleNo", userno);
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};
	
	/**
	 * Created while the service is constructed, so it handles messages on that thread. Every
	 * message opens IvrActivity with type "ivr" and then sends the receipt on a new thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.putExtra("type", "ivr");
			// FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to start the
			// screen in.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(PushService.this, IvrActivity.class);
			startActivity(intent);
			Thread mThread = new Thread(mIVRReceived); 
			mThread.start(); 
		};
	};

}
