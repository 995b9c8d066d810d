/*
 * Runs a chat screen where the user's text goes either to a robot service, which answers with
 * article links, or to agents, chosen by the static sendType. Every message is kept in a local
 * table through DBAdapter, and cMessages mirrors pages of it for the list. On start,
 * CheckMsgThread fetches the server time and any pending incoming messages, stores them, and then
 * starts loadMoreListItems, which fills the list through myHandler. Text sends run in SendThread
 * and picture uploads in UploadImgThread; each writes its outcome to the database and posts to
 * shandler or lhandler, which reload page 1 and rebuild ChattingAdapter on the main thread. A
 * broadcast receiver and pull-to-refresh also reload the list, and a call-state listener closes
 * the screen after a call when it was opened with isivr.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.ChatMessage;
import com.telbetia.android.resource.MessageType;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.PullToRefreshView;
import com.telbetia.phone.util.ImgCache.AsyncImageDownload;
import com.telbetia.phone.util.ImgCache.AsyncImageLoader;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Acts as its own speech-recognition listener, list item click listener and list touch listener,
 * so dictation results, row taps and touches on the history list all land in methods of this
 * class.
 */
public class ChatActivity extends Activity implements RecognizerDialogListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {
	private final String TAG = "ChatActivity";

	/**
	 * Backing list shared by every ChattingAdapter built here and by background code:
	 * loadMoreListItems prepends older pages from its own thread, while the handlers and the
	 * receiver clear and refill it from page 1 on the main thread. Vector synchronizes each single
	 * add or clear call, but a clear followed by addAll is two separate steps.
	 */
	private List<ChatMessage> cMessages = new Vector<ChatMessage>();
	private String defaultTxt = "";// 默认的转人工自动发送的内容
	private boolean isonduty = false;// 是否值班
	private boolean isoffline = true;// 是否离线
	private boolean isivr = false;// 是否转人工
	private boolean connected = true;// 正在连接
	/**
	 * Set true by SendThread just before its request and reset by shandler on every result it
	 * handles; while it is true the send button ignores taps.
	 */
	private boolean sending = false; // 正在发送消息
	/**
	 * Set when a picture upload starts in onActivityResult and cleared by lhandler in the
	 * UPLOAD_OK, UPLOAD_FALSE and UPLOAD_ERROR branches.
	 */
	private boolean uploading = false; // 上传图
	/**
	 * Empty until a reply with sendtype 2 and success carries a chatid; SendThread and
	 * UploadImgThread send the current value with every message.
	 */
	private String chatId = "";
	/**
	 * Next page number passed to dbAdapter.querychat; loadMoreListItems reads page mpage and
	 * advances it only when exactly 10 rows came back.
	 */
	int mpage = 1;
	/**
	 * Row count of the last page read from the database; myHandler uses it to pick the row to
	 * scroll to after older rows are prepended.
	 */
	int newMsgSize = 0;
	/**
	 * Success flag of the last reply parsed by SendThread or UploadImgThread.
	 */
	private boolean sendStatus = false;
	/**
	 * Read once in onCreate; a stored text "null" is kept as is here, unlike getChat and getData,
	 * which blank it before sending.
	 */
	private String userNo;
	boolean getmsg = true;
	private TextView tvTitle;
	private TextView tvSubTitle;
	private PullToRefreshView mPullToRefreshView;
	private AsyncImageDownload asyncImageLoader;
	TelephonyManager manager;
	/**
	 * Registered for call-state changes in onCreate and unregistered in onDestroy.
	 */
	private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
	int out;

	private ImageView voiceIv, sendimg;
	private Button sendBtn;
	private EditText textEditor;
	private ProgressDialog mProgressDialog;
	private RecognizerDialog iatDialog;
	private ListView chatHistoryLv;
	private ChattingAdapter chatHistoryAdapter;
	/**
	 * Holds the thread CheckMsgThread starts for loadMoreListItems, so a new loader thread is
	 * started only when none is alive.
	 */
	private Thread mThread = null;
	/**
	 * Added to System.currentTimeMillis() for every locally stamped send time, so local rows use
	 * the server clock. It stays 0 when the time request in CheckMsgThread fails.
	 */
	private static long timeDely = 0L;// 服务器与本地时间差(服务器-本地)
	/**
	 * Static, so a switch to agents made in one instance carries over to later instances of this
	 * screen in the same process. SendThread declares a local variable with the same name, which
	 * does not change this field.
	 */
	private static int sendType = 3; // 1、3为智能;2为人工

	/**
	 * LAST and MORE drive myHandler, while SUCCESS and ERROR drive shandler. Values repeat across
	 * groups (LAST and SUCCESS are both 1), so each code only has meaning inside the handler that
	 * reads it.
	 */
	private static final int FALSE = 0;
	private static final int LAST = 1;
	private static final int MORE = 2;
	private static final int SUCCESS = 1;
	private static final int ERROR = 3;

	/**
	 * MSG_NO shares 0 with FALSE; both shandler and lhandler treat it as a refusal from the
	 * server, with the error text carried in obj.
	 */
	private static final int MSG_NO = 0;
	private static final int MSG_NEW = 1;
	private static final int MSG_ERROR = 3;

	/**
	 * Outcomes of a picture upload, handled by lhandler; UPLOAD_OK shares 1 with MSG_NEW and
	 * SUCCESS.
	 */
	private static final int UPLOAD_FALSE = 2;
	private static final int UPLOAD_OK = 1;
	private static final int UPLOAD_ERROR = 3;

	/**
	 * Wires up the views, reads the logged-in user number, applies the launch extras, then starts
	 * background loading and registers listeners. The adapter is not attached to the list here;
	 * that happens once loadMoreListItems reports back through myHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chatting);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.chat_titlerobot);
		asyncImageLoader = new AsyncImageDownload();
		chatHistoryAdapter = new ChattingAdapter(this, cMessages);
		chatHistoryLv = (ListView) findViewById(R.id.chatting_history_lv);
		chatHistoryLv.setOnItemClickListener(this);
		chatHistoryLv.setOnTouchListener(this);
		textEditor = (EditText) findViewById(R.id.text_editor);
		textEditor.setEnabled(true);
		sendBtn = (Button) findViewById(R.id.send_button);
		sendBtn.setOnClickListener(new MyClickListener());
		// The dictation dialog is built once, using the app id from resources, and reused by every
		// showIatDialog call.
		iatDialog = new RecognizerDialog(this, "appid="
				+ getString(R.string.iflytekapp_id));
		iatDialog.setListener(this);
		voiceIv = (ImageView) findViewById(R.id.chatting_voice);
		sendimg = (ImageView) findViewById(R.id.chatting_pic);
		voiceIv.setOnClickListener(new MyClickListener());
		sendimg.setOnClickListener(new MyClickListener());
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		userNo = userInfo.getString("UserNo", "");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// A pull on the header waits 1000 ms and then runs loadMoreListItems on the main thread
		// through postDelayed, unlike the first load, which runs on mThread.
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						mPullToRefreshView.postDelayed(
								loadMoreListItems, 1000);
					}
				});

		// defaultTxt pre-fills the editor. isivr disables all four input controls and adds a local
		// notice row; back presses are then ignored, and the screen closes through the call-state
		// listener.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			defaultTxt = mBundle.getString("defaultTxt");
			if (defaultTxt != null) {
				textEditor.setText(defaultTxt);
			}
			isivr = mBundle.getBoolean("isivr");
			if (isivr) {
				textEditor.setEnabled(false);
				sendBtn.setEnabled(false);
				voiceIv.setEnabled(false);
				sendimg.setEnabled(false);
				isivr = true;
				// The notice lives only in cMessages and not in the database, so any later handler
				// that clears and refills cMessages from page 1 drops it.
				ChatMessage ts = new ChatMessage();
				ts.setType(1);
				ts.setMsgtype(MessageType.MESSAGE_SMS);
				ts.setTitle("转人工成功,请保持通话,我们的客服将耐心解答您的问题!");
				cMessages.add(ts);
			}
		}
		// Runs the server-time and pending-message fetch; it always ends by starting
		// loadMoreListItems, which is what first fills the list.
		CheckMsgThread cThread = new CheckMsgThread();
		cThread.start();
		// Only senders holding the named permission can deliver CHATMESSAGE_RECEIVE broadcasts
		// here; each one triggers a reload of page 1 in bcrMsg.
		registerReceiver(bcrMsg, new IntentFilter(
				MessageType.CHATMESSAGE_RECEIVE),
				"android.permission.HOLLY_10010_HB", null);
		// Lets MyPhoneStateListener see when a call returns to idle.
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * On each broadcast, replaces cMessages with database page 1 and sets a new adapter, dropping
	 * any older pages that pull-to-refresh had prepended.
	 */
	private BroadcastReceiver bcrMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The key extra is read and discarded; a broadcast without extras makes getExtras()
			// return null, so the call throws.
			intent.getExtras().getString("key");
			DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
			dbAdapter.open();
			List<ChatMessage> msgNew = dbAdapter.querychat(1);
			newMsgSize = msgNew.size();
			cMessages.clear();
			cMessages.addAll(msgNew);
			dbAdapter.close();
			chatHistoryAdapter = new ChattingAdapter(ChatActivity.this,
					cMessages);
			chatHistoryLv.setAdapter(chatHistoryAdapter);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reports the resume to MobclickAgent and cancels any notification shown under the id
	 * R.string.versionname each time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(R.string.versionname);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads page mpage and prepends it, so older messages sit above what is already shown. On page
	 * 1 it also appends the welcome row at the bottom. A page of exactly 10 rows counts as "more
	 * may exist": mpage goes up and MORE is posted; any other size posts LAST. If pages hold up to
	 * 10 rows, 23 stored rows come back as 10, 10 and 3, giving MORE, MORE, then LAST.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {

				Message msg = new Message();
				DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
				dbAdapter.open();
				List<ChatMessage> msgNew = dbAdapter.querychat(mpage);

				newMsgSize = msgNew.size();
				cMessages.addAll(0, msgNew);
				dbAdapter.close();
				// Checked before any increment below, so the welcome row is added only on the
				// first load.
				if (mpage == 1) {
					ChatMessage firstMsg = new ChatMessage();
					firstMsg.setType(1);
					firstMsg.setMsgtype(MessageType.MESSAGE_SMS);
					firstMsg.setTitle(getResources().getString(
							R.string.chat_robotwelcome));
					// The welcome row is local only and sits after the newest page, so it stays at
					// the bottom until a handler reloads from the database.
					cMessages.add(firstMsg);
				}
				if (newMsgSize == 10) {
					mpage++;
					msg.what = MORE;
				} else {
					msg.what = LAST;
				}
				// The exception path only prints the stack trace and posts nothing, so the list is
				// not rebuilt for that load.
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Applies loadMoreListItems results on the main thread by building a fresh adapter over
	 * cMessages and attaching it.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// Selecting newMsgSize puts the first row that was already shown before the prepend at
			// the top. The header listener is then replaced by one that only closes the header, so
			// later pulls load nothing more.
			case LAST:
				chatHistoryAdapter = new ChattingAdapter(ChatActivity.this,
						cMessages);
				chatHistoryLv.setAdapter(chatHistoryAdapter);
				mPullToRefreshView.onHeaderNoPull();
				chatHistoryLv.setSelection(newMsgSize);
				mPullToRefreshView
						.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
							@Override
							public void onHeaderRefresh(PullToRefreshView view) {
								mPullToRefreshView.onHeaderNoPull();
							}
						});
				break;
			// Selects newMsgSize - 1, the last of the rows just prepended, for example index 9
			// after a page of 10, and ends the refresh animation.
			case MORE:
				chatHistoryAdapter = new ChattingAdapter(ChatActivity.this,
						cMessages);
				chatHistoryLv.setAdapter(chatHistoryAdapter);
				mPullToRefreshView.onHeaderRefreshComplete();
				chatHistoryLv.setSelection(newMsgSize - 1);

				break;
			default:
				break;

			}
		}
	};

	/**
	 * Handles SendThread results on the main thread. It clears sending, reloads page 1 unless that
	 * page is empty, and rebuilds the adapter before reacting to the outcome code.
	 */
	Handler shandler = new Handler() {
		public void handleMessage(Message m) {
			sending = false;
			DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
			dbAdapter.open();
			List<ChatMessage> msgNew = dbAdapter.querychat(1);
			// An empty page leaves cMessages unchanged, so local rows such as the welcome text
			// stay visible.
			if (!msgNew.isEmpty()) {
				newMsgSize = msgNew.size();
				cMessages.clear();
				cMessages.addAll(msgNew);
			}
			dbAdapter.close();
			chatHistoryAdapter = new ChattingAdapter(ChatActivity.this,
					cMessages);
			Log.v(TAG, "Seed 6" + cMessages.size());

			chatHistoryLv.setAdapter(chatHistoryAdapter);
			switch (m.what) {
			// sendType here is the static field, not SendThread's local copy: 2 shows the agent
			// title and the picture button, 1 shows the robot title and hides the button, and 3
			// changes neither.
			case SUCCESS:
				Log.v(TAG, "Seed 6" + sendType);
				if (sendType == 2) {
					tvTitle.setText(R.string.chat_title);
					sendimg.setVisibility(View.VISIBLE);
				}
				if (sendType == 1) {
					tvTitle.setText(R.string.chat_titlerobot);
					sendimg.setVisibility(View.GONE);
				}
				// With agents chosen and isoffline set by the last sendtype-2 reply, a random
				// entry of chat_offnet is added as a local row. Math.random() is below 1, so the
				// index stays inside the array: with 4 entries it is 0 to 3.
				if (sendType == 2 & isoffline) {
					String[] mm = getResources().getStringArray(
							R.array.chat_offnet);
					int index = (int) (Math.random() * mm.length);
					ChatMessage ts = new ChatMessage();
					ts.setType(1);
					ts.setMsgtype(MessageType.MESSAGE_SMS);
					ts.setTitle(mm[index]);
					cMessages.add(ts);
				}
				break;

			case MSG_NO:
				// obj carries the server's errorString; a null or empty value shows nothing.
				if (m.obj != null && !m.obj.equals("")) {
					// Shows the text after the first ';', or the whole text when it has none.
					String[] parts = m.obj.toString().split(";");
					String notice = parts.length > 1 ? parts[1] : parts[0];
					Toast.makeText(ChatActivity.this, notice,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent by SendThread for transport failures and for replies it could not parse.
			case ERROR:
				Toast.makeText(ChatActivity.this, R.string.unknowerror,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Handles UploadImgThread outcomes on the main thread; every branch dismisses the progress
	 * dialog opened in onActivityResult.
	 */
	Handler lhandler = new Handler() {
		public void handleMessage(Message m) {
			switch (m.what) {
			// On success the thread has already inserted the picture row, so reloading page 1
			// brings it in. Any exception during the reload still closes the dialog and reports an
			// upload failure.
			case UPLOAD_OK:
				try {
					DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
					dbAdapter.open();
					List<ChatMessage> msgNew = dbAdapter.querychat(1);
					newMsgSize = msgNew.size();
					cMessages.clear();
					cMessages.addAll(msgNew);
					dbAdapter.close();
					chatHistoryAdapter = new ChattingAdapter(ChatActivity.this,
							cMessages);
					chatHistoryLv.setAdapter(chatHistoryAdapter);
					mProgressDialog.dismiss();
					uploading = false;
				} catch (Exception e) {
					mProgressDialog.dismiss();
					uploading = false;
					Toast.makeText(ChatActivity.this,
							R.string.chat_uploadfalse, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case UPLOAD_FALSE:
				mProgressDialog.dismiss();
				uploading = false;
				Toast.makeText(ChatActivity.this, R.string.chat_uploadfalse,
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				mProgressDialog.dismiss();
				uploading = false;
				Toast.makeText(ChatActivity.this, R.string.chat_uploadfalse,
						Toast.LENGTH_SHORT).show();
				break;
			// Same refusal handling as in shandler: shows the text after the first ';' when there
			// is one, otherwise the whole text.
			case MSG_NO:
				mProgressDialog.dismiss();
				if (m.obj != null && !m.obj.equals("")) {
					String[] parts = m.obj.toString().split(";");
					String notice = parts.length > 1 ? parts[1] : parts[0];
					Toast.makeText(ChatActivity.this, notice,
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Turns ChatMessage rows into views. It inflates a new view for every recognised row instead
	 * of reusing convertView, and tags the view with a ViewHolder so onItemClick can route taps by
	 * row kind and URL.
	 */
	private class ChattingAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Keeps the list instance it is given, so changes to the activity's cMessages appear after
		 * notifyDataSetChanged or a new setAdapter.
		 */
		private List<ChatMessage> cMessages;
		private Context mContext;

		public ChattingAdapter(Context context, List<ChatMessage> cMessages) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.cMessages = cMessages;
			mContext = context;
		}

		@Override
		public int getCount() {
			return cMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return cMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses the layout by direction: 3 builds a robot reply with up to six article lines and
		 * a search line, 1 an incoming text, picture or article card, and 2 an outgoing text or
		 * picture with its send state. A time label is shown only when its minute-level text
		 * differs from the previous row's, so 10:05 under 10:05 stays hidden and 10:06 is shown.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ChatMessage msg = cMessages.get(position);
			int direction = msg.getType();
			String type = msg.getMsgtype();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Send times are milliseconds on the server clock, formatted to the minute. Row 0
			// compares against an empty string, so its time is never hidden.
			String sendTime = df.format(Long.valueOf(msg.getSendtime()));
			String upsendTime = "";
			if (position > 0) {
				upsendTime = df.format(Long.valueOf(cMessages
						.get(position - 1).getSendtime()));
			}

			final ViewHolder holder = new ViewHolder();
			// Robot rows are stored with type 3 by the send button and by SendThread after a
			// successful sendtype-1 reply.
			if (direction == 3) {
				holder.type = MessageType.MESSAGE_ROBOT;
				convertView = mInflater.inflate(
						R.layout.chatting_item_from_robot, parent, false);
				holder.chatstate = (ImageView) convertView
						.findViewById(R.id.chatting_state_iv);
				holder.sendProgressBar = (ProgressBar) convertView
						.findViewById(R.id.uploading_pb);
				holder.sms_text = (TextView) convertView
						.findViewById(R.id.chatting_content_itv);
				holder.data = (TextView) convertView
						.findViewById(R.id.chatting_time_tv);
				holder.robot_froms = (LinearLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_msgfrom);
				holder.robot_l1 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l1);
				holder.robot_tv1 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv1);
				holder.robot_btnresearch = (Button) convertView
						.findViewById(R.id.chatting_item_from_robot_btnresearch);
				holder.robot_l2 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l2);
				holder.robot_tv2 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv2);
				holder.robot_l3 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l3);
				holder.robot_tv3 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv3);
				holder.robot_l4 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l4);
				holder.robot_tv4 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv4);
				holder.robot_l5 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l5);
				holder.robot_tv5 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv5);
				holder.robot_l6 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l6);
				holder.robot_tv6 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv6);
				holder.robot_l7 = (RelativeLayout) convertView
						.findViewById(R.id.chatting_item_from_robot_l7);
				holder.robot_tv7 = (TextView) convertView
						.findViewById(R.id.chatting_item_from_robot_tv7);

				holder.sms_text = (TextView) convertView
						.findViewById(R.id.chatting_content_itv);
				final RelativeLayout[] robotLines = { holder.robot_l1,
						holder.robot_l2, holder.robot_l3, holder.robot_l4,
						holder.robot_l5, holder.robot_l6 };
				final TextView[] robotTvs = { holder.robot_tv1,
						holder.robot_tv2, holder.robot_tv3, holder.robot_tv4,
						holder.robot_tv5, holder.robot_tv6 };
				holder.robot_btnchange = (Button) convertView
						.findViewById(R.id.chatting_item_from_robot_btnchange);
				// Moves all later sends to agents by setting the static sendType to 2 and shows
				// the picture button. It also adds a local notice whose text depends on isonduty,
				// which CheckMsgThread derives from server time.
				holder.robot_btnchange
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendType = 2;
								sendimg.setVisibility(View.VISIBLE);
								ChatMessage firstMsg = new ChatMessage();
								firstMsg.setType(1);
								firstMsg.setMsgtype(MessageType.MESSAGE_SMS);
								if (isonduty) {
									firstMsg.setTitle(getResources().getString(
											R.string.chat_onduty));
									cMessages.add(firstMsg);
								} else {
									firstMsg.setTitle(getResources().getString(
											R.string.chat_subtitle));
									cMessages.add(firstMsg);
								}
								chatHistoryAdapter.notifyDataSetChanged();
								tvTitle.setText(R.string.chat_title);
								Toast.makeText(mContext,
										R.string.chat_changetips,
										Toast.LENGTH_SHORT).show();
							}
						});
				// Resends this same ChatMessage through a new SendThread, which calls update on
				// it, so the existing database row is rewritten rather than duplicated.
				holder.chatstate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.chatstate.setVisibility(View.GONE);
						holder.sendProgressBar.setVisibility(View.VISIBLE);
						SendThread sThread = new SendThread(msg);
						sThread.start();
					}
				});
				holder.sms_text.setText(msg.getTitle());
				// Status 0 shows the progress bar, 1 shows the article answers, and 2 shows the
				// resend icon and hides the answer block.
				if (msg.getSendStatus() == 0) {
					holder.sendProgressBar.setVisibility(View.VISIBLE);
					holder.chatstate.setVisibility(View.GONE);
				} else if (msg.getSendStatus() == 1) {
					holder.sendProgressBar.setVisibility(View.GONE);
					holder.chatstate.setVisibility(View.GONE);
					holder.robot_btnchange.setVisibility(View.VISIBLE);
					if (!msg.getRobotMsg().equals("")) {
						JSONArray robotMsg = JSON.parseArray(msg.getRobotMsg()
								.replace("null", "''"));
						int size = 0;
						if (robotMsg.size() > 6) {
							size = 6;
						} else {
							size = robotMsg.size();
						}
						for (int i = 0; i < size; i++) {
							robotLines[i].setVisibility(View.VISIBLE);
							robotLines[i].setClickable(true);
							String androidUrl = "";
							String phoneArticleType = robotMsg.getJSONObject(i)
									.getString("phoneArticleType");
							// For phonezsk and faq entries, the first 9 characters of androidUrl
							// are dropped and the media domain is prefixed, so a 30-character
							// androidUrl keeps its last 21. ivr entries use contentUri as it is.
							// Any other type keeps an empty URL, and a tap on that line does
							// nothing.
							if (phoneArticleType.equals("phonezsk")
									|| phoneArticleType.equals("faq")) {
								String urlCache = robotMsg.getJSONObject(i)
										.getString("androidUrl");
								androidUrl = Hollyphone.getMEDIADOMAIN()
										+ urlCache.substring(9,
												urlCache.length());
							} else if (phoneArticleType.equals("ivr")) {
								androidUrl = robotMsg.getJSONObject(i)
										.getString("contentUri");
							}
							// Copied into a final local so each line's listener keeps its own
							// entry's URL.
							final String s = androidUrl;
							robotLines[i]
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// User details are read at tap time, and a stored text
											// "null" user number is sent empty. activityId is
											// always sent with no value.
											if (!s.equals("")) {
												SharedPreferences userInfo = getSharedPreferences(
														Login.LOGIN_INFO, 0);
												String userNo = userInfo
														.getString("UserNo", "");
												if (userNo.equals("null")) {
													userNo = "";
												}
												String vestAreaId = userInfo
														.getString(
																"VestAreaId", "");

												String productNo = userInfo
														.getString("ProductNo",
																"");

												String customerBrand = userInfo
														.getString(
																"CustomerBrand",
																"");
												Intent in = new Intent();
												Bundle urlBundle = new Bundle();
												urlBundle
														.putString(
																"url",
																s
																		+ "?mobileTeleNo="
																		+ userNo
																		+ "&vestAreaId="
																		+ vestAreaId
																		+ "&productNo="
																		+ productNo
																		+ "&activityId="
																		+ "&systemType="
																		+ "android"
																		+ "&customerBrand="
																		+ customerBrand);
												urlBundle.putString("id",
														"ChatActivity");
												in.putExtras(urlBundle);
												in.setClass(ChatActivity.this,
														RobotWebActivity.class);
												// R.id.ivr_item_bg serves as the request code;
												// onActivityResult only acts on codes 8 and 9.
												startActivityForResult(in,
														R.id.ivr_item_bg);
											}
										}
									});
							robotTvs[i].setText(robotMsg.getJSONObject(i)
									.getString("title"));
						}
						holder.robot_l7.setVisibility(View.VISIBLE);
						holder.robot_l7.setClickable(true);
						holder.robot_l7
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent in = new Intent();
										Bundle urlBundle = new Bundle();
										urlBundle
												.putString(
														"url",
														"http://"
																+ Hollyphone
																		.getMEDIASERVERIP()
																+ "/phone/Robot.jsp?q="
																+ URLEncoder
																		.encode(msg
																				.getTitle()));
										urlBundle.putString("id",
												"ChatActivity");
										in.putExtras(urlBundle);
										in.setClass(ChatActivity.this,
												RobotWebActivity.class);
										startActivityForResult(in,
												R.id.ivr_item_bg);
									}
								});
					}
				} else if (msg.getSendStatus() == 2) {
					holder.chatstate.setVisibility(View.VISIBLE);
					holder.chatstate.setClickable(true);
					holder.chatstate
							.setBackgroundResource(R.drawable.msg_state_failed_resend);
					holder.robot_froms.setVisibility(View.GONE);
					holder.robot_btnchange.setVisibility(View.VISIBLE);
				}
				if (!sendTime.equals(upsendTime)) {
					holder.data.setVisibility(View.VISIBLE);
					holder.data.setText(sendTime);
				}

			} else if (direction == 1) {
				// Incoming rows come from CheckMsgThread with type 1 or are local notices; VOD
				// entries share the article card layout and, in onItemClick, its WebActivity
				// route.
				if (type.equals(MessageType.MESSAGE_BIZ) || type.equals(MessageType.MESSAGE_VOD)) {
					holder.type = MessageType.MESSAGE_BIZ;
					convertView = mInflater.inflate(
							R.layout.chatting_item_biz, parent, false);
					holder.data = (TextView) convertView
							.findViewById(R.id.chatting_time_tv);
					holder.biz_title = (TextView) convertView
							.findViewById(R.id.title);
					holder.biz_time = (TextView) convertView
							.findViewById(R.id.time);
					holder.biz_cover = (ImageView) convertView
							.findViewById(R.id.cover);
					holder.biz_titleincover = (TextView) convertView
							.findViewById(R.id.title_textview_in_image);
					holder.biz_digest = (TextView) convertView
							.findViewById(R.id.digest);
					holder.biz_main = (LinearLayout) convertView
							.findViewById(R.id.topSlot);

					if (!sendTime.equals(upsendTime)) {
						holder.data.setVisibility(View.VISIBLE);
						holder.data.setText(sendTime);
					}

					holder.biz_title.setText(msg.getTitle());
					holder.biz_time.setText(msg.getDate());
					// The returned drawable is used directly; when it is null, the empty gallery
					// placeholder is shown instead.
					Drawable cachedImage = AsyncImageLoader
							.loadImageFromUrl(msg.getCover());
					if (cachedImage == null) {
						holder.biz_cover
								.setImageResource(R.drawable.ic_gallery_empty);
					} else {
						holder.biz_cover.setImageDrawable(cachedImage);
					}
					holder.biz_titleincover.setText(msg.getTitleincov());
					holder.biz_digest.setText(msg.getDigest());
					holder.url = msg.getUrl();
				} else if (type.equals(MessageType.MESSAGE_SMS)) {
					holder.type = MessageType.MESSAGE_SMS;
					convertView = mInflater.inflate(
							R.layout.chatting_item_from, parent, false);
					holder.sms_text = (TextView) convertView
							.findViewById(R.id.chatting_content_itv);
					holder.data = (TextView) convertView
							.findViewById(R.id.chatting_time_tv);

					if (!sendTime.equals(upsendTime)) {
						holder.data.setVisibility(View.VISIBLE);
						holder.data.setText(sendTime);
					}
					holder.sms_text.setText(msg.getTitle());
				} else if (type.equals(MessageType.MESSAGE_IMG)) {
					holder.type = MessageType.MESSAGE_IMG;
					convertView = mInflater.inflate(
							R.layout.chatting_item_from_picture, parent, false);
					holder.data = (TextView) convertView
							.findViewById(R.id.chatting_time_tv);

					if (!sendTime.equals(upsendTime)) {
						holder.data.setVisibility(View.VISIBLE);
						holder.data.setText(sendTime);
					}

					holder.biz_cover = (ImageView) convertView
							.findViewById(R.id.chatting_content_iv);
					holder.biz_cover.setMaxHeight(50);
					holder.biz_cover.setMaxWidth(50);
					String imgurl = msg.getCover();
					// Covers that start with http go through asyncImageLoader: a cached bitmap is
					// shown at once, and otherwise the callback sets the image when loading ends.
					// Other covers are local paths decoded by Util.loadThumbnail with the argument
					// 4.
					if (imgurl.startsWith("http")) {
						Bitmap cachedImage = asyncImageLoader.loadBitmap(
								imgurl, new AsyncImageDownload.ImageCallback() {
									@Override
									public void imageLoaded(
											Bitmap imageDrawable, String imageUrl) {
										// The callback writes into the ImageView of the row built
										// in this call, through the final holder it captured.
										if (holder.biz_cover != null) {
											if (imageDrawable != null) {
												holder.biz_cover
														.setImageBitmap(imageDrawable);
											} else {
												holder.biz_cover
														.setImageResource(R.drawable.ic_gallery_empty);
											}
										}
									}
								});
						if (cachedImage == null) {
							holder.biz_cover
									.setImageResource(R.drawable.ic_gallery_empty);
						} else {
							holder.biz_cover.setImageBitmap(cachedImage);
						}
						holder.url = imgurl;
					} else {
						Bitmap cachedImage = Util.loadThumbnail(
								msg.getCover(), 4);
						if (cachedImage == null) {
							holder.biz_cover
									.setImageResource(R.drawable.ic_gallery_empty);
							holder.biz_cover.setFocusable(false);
						} else {
							holder.biz_cover.setImageBitmap(cachedImage);
						}
						holder.url = imgurl;
					}
				}

			} else if (direction == 2) {

				// Outgoing rows: their send status uses the same 0, 1 and 2 mapping as robot rows,
				// without the answer block.
				if (type.equals(MessageType.MESSAGE_SMS)) {
					holder.type = MessageType.MESSAGE_SMS;
					convertView = mInflater.inflate(R.layout.chatting_item_to,
							null);
					holder.chatstate = (ImageView) convertView
							.findViewById(R.id.chatting_state_iv);
					holder.sendProgressBar = (ProgressBar) convertView
							.findViewById(R.id.uploading_pb);
					holder.sms_text = (TextView) convertView
							.findViewById(R.id.chatting_content_itv);
					holder.data = (TextView) convertView
							.findViewById(R.id.chatting_time_tv);

					if (msg.getSendStatus() == 0) {
						holder.sendProgressBar.setVisibility(View.VISIBLE);
						holder.chatstate.setVisibility(View.GONE);
					} else if (msg.getSendStatus() == 1) {
						holder.sendProgressBar.setVisibility(View.GONE);
						holder.chatstate.setVisibility(View.GONE);
					} else if (msg.getSendStatus() == 2) {
						holder.chatstate.setVisibility(View.VISIBLE);
						holder.chatstate.setClickable(true);
						holder.chatstate
								.setBackgroundResource(R.drawable.msg_state_failed_resend);
					}
					if (!sendTime.equals(upsendTime)) {
						holder.data.setVisibility(View.VISIBLE);
						holder.data.setText(sendTime);
					}

					holder.sms_text.setText(msg.getTitle());
				} else if (type.equals(MessageType.MESSAGE_IMG)) {
					holder.type = MessageType.MESSAGE_IMG;
					convertView = mInflater.inflate(
							R.layout.chatting_item_to_picture, parent, false);
					holder.data = (TextView) convertView
							.findViewById(R.id.chatting_time_tv);
					holder.chatstate = (ImageView) convertView
							.findViewById(R.id.chatting_state_iv);
					holder.sendProgressBar = (ProgressBar) convertView
							.findViewById(R.id.uploading_pb);
					if (msg.getSendStatus() == 0) {
						holder.sendProgressBar.setVisibility(View.VISIBLE);
						holder.chatstate.setVisibility(View.GONE);
					} else if (msg.getSendStatus() == 1) {
						holder.sendProgressBar.setVisibility(View.GONE);
						holder.chatstate.setVisibility(View.GONE);
					} else if (msg.getSendStatus() == 2) {
						holder.chatstate.setVisibility(View.VISIBLE);
						holder.chatstate
								.setBackgroundResource(R.drawable.msg_state_failed_resend);
					}
					if (!sendTime.equals(upsendTime)) {
						holder.data.setVisibility(View.VISIBLE);
						holder.data.setText(sendTime);
					}
					holder.biz_cover = (ImageView) convertView
							.findViewById(R.id.chatting_content_iv);
					Bitmap cachedImage = Util.loadThumbnail(msg.getCover(), 4);
					if (cachedImage == null) {
						holder.biz_cover
								.setImageResource(R.drawable.ic_gallery_empty);
						holder.biz_cover.setFocusable(false);
					} else {
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = msg.getCover();
				}
				// Tapping the state icon of an outgoing row hides it, shows progress and resends
				// the same ChatMessage through a new SendThread.
				holder.chatstate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.chatstate.setVisibility(View.GONE);
						holder.sendProgressBar.setVisibility(View.VISIBLE);
						SendThread sThread = new SendThread(msg);
						sThread.start();
					}
				});
			}
			// Any row with a cover image opens ImageActivity on tap with the holder's URL; an
			// empty URL does nothing.
			if (holder.biz_cover != null) {
				holder.biz_cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!holder.getUrl().equals("")) {
							Intent in = new Intent();
							Bundle urlBundle = new Bundle();
							urlBundle.putString("url", holder.getUrl());
							in.putExtras(urlBundle);
							in.setClass(ChatActivity.this, ImageActivity.class);
							startActivity(in);
						}
					}
				});
			}
			// onItemClick reads this tag back to pick a target activity by row kind.
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Holds the views found for one row plus its kind and URL; fields stay null for views the
		 * chosen layout does not have.
		 */
		public class ViewHolder {
			ImageView chatstate;
			ProgressBar sendProgressBar;
			String url;
			TextView uploadImg;
			TextView sms_text, data;
			TextView biz_title, biz_time, biz_titleincover, biz_digest;
			LinearLayout robot_froms, biz_main;
			RelativeLayout robot_l1, robot_l2, robot_l3, robot_l4, robot_l5,
					robot_l6, robot_l7;
			TextView robot_tv1, robot_tv2, robot_tv3, robot_tv4, robot_tv5,
					robot_tv6, robot_tv7;
			Button robot_btnresearch, robot_btnchange;
			ImageView biz_cover;
			String type;

			public TextView getUploadImg() {
				return uploadImg;
			}

			public void setUploadImg(TextView uploadImg) {
				this.uploadImg = uploadImg;
			}

			public ImageView getChatstate() {
				return chatstate;
			}

			public void setChatstate(ImageView chatstate) {
				this.chatstate = chatstate;
			}

			public ProgressBar getSendProgressBar() {
				return sendProgressBar;
			}

			public void setSendProgressBar(ProgressBar sendProgressBar) {
				this.sendProgressBar = sendProgressBar;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public TextView getData() {
				return data;
			}

			public void setData(TextView data) {
				this.data = data;
			}

			public TextView getSms_text() {
				return sms_text;
			}

			public void setSms_text(TextView sms_text) {
				this.sms_text = sms_text;
			}

			public TextView getBiz_title() {
				return biz_title;
			}

			public void setBiz_title(TextView biz_title) {
				this.biz_title = biz_title;
			}

			public TextView getBiz_time() {
				return biz_time;
			}

			public void setBiz_time(TextView biz_time) {
				this.biz_time = biz_time;
			}

			public ImageView getBiz_cover() {
				return biz_cover;
			}

			public void setBiz_cover(ImageView biz_cover) {
				this.biz_cover = biz_cover;
			}

			public TextView getBiz_titleincover() {
				return biz_titleincover;
			}

			public void setBiz_titleincover(TextView biz_titleincover) {
				this.biz_titleincover = biz_titleincover;
			}

			public TextView getBiz_digest() {
				return biz_digest;
			}

			public void setBiz_digest(TextView biz_digest) {
				this.biz_digest = biz_digest;
			}

			public LinearLayout getBiz_main() {
				return biz_main;
			}

			public void setBiz_main(LinearLayout biz_main) {
				this.biz_main = biz_main;
			}

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}
		}
	}

	/**
	 * Removes the receiver and the call-state listener registered in onCreate, and writes
	 * ChatActivity=true into the usehistory preferences.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getmsg = false;
		unregisterReceiver(bcrMsg);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		SharedPreferences share = getSharedPreferences("usehistory", 0);
		SharedPreferences.Editor edit = share.edit();
		edit.putBoolean("ChatActivity", true);
		edit.commit();
	}

	/**
	 * While isivr is set, back presses are swallowed, so only the call-state listener can close
	 * the screen.
	 */
	@Override
	public void onBackPressed() {
		if (!isivr) {
			finish();
		}
	}

	/**
	 * Runs once from onCreate. It fetches server time to set timeDely and isonduty, fetches
	 * pending messages, stores each one and acknowledges those newly inserted, then starts
	 * loadMoreListItems whether or not anything failed. The screen sees the results only through
	 * the database rows the loader then reads.
	 */
	private class CheckMsgThread extends Thread {
		public CheckMsgThread() {
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String sertimeString = getTime();
				long loctime = System.currentTimeMillis();
				long sertime = JSON.parseObject(sertimeString)
						.getJSONObject("returnDTO").getLong("currentTimeToLong");
				// Server minus local time: a server value of 1,000,500 ms against a local
				// 1,000,000 ms gives 500, which is later added to every local send time.
				timeDely = sertime - loctime;
				// Logs a chat event to MobclickAgent, tagged with the server date in yyyy-MM-dd
				// form.
				MobclickAgent.onEvent(ChatActivity.this, "chat", new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(sertime)));
				Date serDate = new Date(sertime);
				// Hours and minutes come from the device time zone. 510 is 8 * 60 + 30, so on duty
				// runs from 08:30 to 21:30 inclusive; 21:31 gives 1291, which is above 1290 and
				// counts as off duty.
				int hour = serDate.getHours();
				int minute = serDate.getMinutes();
				int minuteOfDay = hour * 60 + minute;
				if (minuteOfDay >= 510 && minuteOfDay <= 21 * 60 + 30) {
					isonduty = true;
				} else {
					isonduty = false;
				}
				String lastmsg = getChat();
				// Every "null" in the raw reply, including inside message text, becomes '' before
				// parsing.
				JSONObject checkJson = JSON.parseObject(lastmsg.replaceAll(
						"null", "''"));
				boolean applyStatus = checkJson.getBooleanValue("success");
				if (applyStatus) {
					final JSONArray msgArray = checkJson.getJSONObject(
							"returnDTO").getJSONArray("onlineList");
					for (int i = 0; i < msgArray.size(); i++) {
						JSONObject msgJSONObject = msgArray.getJSONObject(i);
						ChatMessage chatMessage = new ChatMessage();
						chatMessage.setMsgid(msgJSONObject.getString("id"));
						chatMessage.setSendtime(msgJSONObject
								.getLongValue("sendtimems"));
						chatMessage.setType(1);
						JSONObject content = JSON.parseObject(msgJSONObject
								.getString("sendcontent"));
						// modelType 1 stores text, 2 a picture saved locally through Util.SaveImg,
						// and 3 a VOD link; any other value leaves msgtype unset.
						if (content.getIntValue("modelType") == 1) {
							chatMessage.setMsgtype(MessageType.MESSAGE_SMS);
							chatMessage
									.setTitle(content.getString("content"));
						} else if (content.getIntValue("modelType") == 2) {
							chatMessage.setMsgtype(MessageType.MESSAGE_IMG);
							chatMessage.setCover(Util.SaveImg(content
									.getString("imgUrl")));
						} else if (content.getIntValue("modelType") == 3) {
							chatMessage.setMsgtype(MessageType.MESSAGE_VOD);
							chatMessage
									.setUrl(content.getString("contentUrl"));
						}
						// A database connection is opened and closed for each message in the
						// array.
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						long idx = dbAdapter.insertChat(chatMessage);
						// 新插入的消息才回执
						if (idx != -1) {
							getData(msgJSONObject.getString("id"));
						}
						dbAdapter.close();
					}
					msg.what = MSG_NEW;
				} else {
					msg.what = ERROR;
				}
			} catch (Exception e) {
				msg.what = ERROR;
			} finally {
				// Runs even after an exception, so the list is loaded from the database in every
				// case; the isAlive check keeps a second loader from starting while one is
				// running.
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread(null, loadMoreListItems);
					mThread.start();
				}
			}
		}
	}

	/**
	 * Only CALL_STATE_IDLE acts: a screen opened with isivr finishes there, ending the
	 * locked-input mode set in onCreate.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (isivr) {
					finish();
				}
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/**
	 * One class serves the voice, send and picture controls and switches on the view id. With no
	 * active network and connected still set, a tap only shows a toast.
	 */
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isNetworkOn() && connected) {
				Toast.makeText(ChatActivity.this, R.string.networkoff,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (v.getId()) {
				case R.id.chatting_voice:
					// Dictation is offered only while the editor is enabled, which is not the case
					// when isivr locked it.
					if (textEditor.isEnabled() && connected) {
						showIatDialog();
					} else {
						Toast.makeText(ChatActivity.this, R.string.chat_conn,
								Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.send_button:
					Log.v(TAG, "Send 0 " + v.getId());
					if (!sending) {
						String str = textEditor.getText().toString();
						if (str != null) {
							// Trims the text, then removes every carriage return, tab, newline and
							// form feed, so "a\nb " becomes "ab"; text left empty is not sent.
							String noReturns = str.trim().replaceAll("\r", "");
							String noTabs = noReturns.replaceAll("\t", "");
							String noNewlines = noTabs.replaceAll("\n", "");
							String sendStr = noNewlines.replaceAll("\f", "");
							if (!"".equals(sendStr)) {
								ChatMessage chatMessage = new ChatMessage();
								chatMessage.setTitle(sendStr);
								// Rows are stored as type 3 in robot mode and type 2 for agents,
								// matching the getView directions.
								if (sendType == 3 || sendType == 1) {
									chatMessage.setType(3);
									chatMessage.setMsgtype(MessageType.MESSAGE_ROBOT);
								} else if (sendType == 2) {
									chatMessage.setType(2);
									chatMessage
											.setMsgtype(MessageType.MESSAGE_SMS);
								}
								Log.v(TAG, "Send 1 " + str);

								// Stamped on the server clock by adding timeDely.
								chatMessage.setSendtime(System
										.currentTimeMillis() + timeDely);
								DBAdapter dbAdapter = new DBAdapter(
										ChatActivity.this);
								dbAdapter.open();
								long id = dbAdapter.insertChat(chatMessage);
								dbAdapter.close();
								Log.v(TAG, "Send insertChat 2 " + id);
								// Only a stored row is shown and sent; when insertChat returns -1,
								// the text stays in the editor and nothing is sent.
								if (id != -1) {
									Log.v(TAG, "Send 2 " + chatMessage);
									cMessages.add(chatMessage);
									textEditor.setText("");
									// Reattaching the adapter makes the list draw the row just
									// added.
									chatHistoryLv.setAdapter(chatHistoryAdapter);
									SendThread sendThread = new SendThread(
											chatMessage);
									sendThread.start();
								}
							}
						}
					}
					break;
				case R.id.chatting_pic:
					if (connected) {
						Intent i = new Intent();
						i.setType("image/*");
						i.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 9 is the one onActivityResult treats as a picked picture.
						startActivityForResult(i, 9);
					} else {
						Toast.makeText(ChatActivity.this, R.string.chat_conn,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	}

	/**
	 * Sends one text message and rewrites its database row from the reply. For replies with
	 * sendtype 1 or 2 and for every failure it posts to shandler, which reloads the list. The
	 * reply's sendtype decides the handling: 1 stores robot articles on the row, 2 stores agent
	 * session data.
	 */
	public class SendThread extends Thread {
		private ChatMessage chatMsg;

		public SendThread(ChatMessage sendMsg) {
			chatMsg = sendMsg;
		}

		@Override
		public void run() {
			// The content parameter is a JSON text holding modelType "1" and the message title,
			// sent with userNo, chatId and the static sendType as GET parameters.
			JSONObject sendmsg = new JSONObject();
			sendmsg.put("modelType", "1");
			sendmsg.put("content", chatMsg.getTitle());
			HollyphoneParameters bundle = new HollyphoneParameters();
			bundle.add("userid", userNo);
			bundle.add("chatid", chatId);
			bundle.add("messageid", chatMsg.getMsgid());
			bundle.add("content", sendmsg.toJSONString());
			bundle.add("sendnumber", "");
			bundle.add("sendtype", String.valueOf(sendType));
			Log.v(TAG, "Send 3 " + sendmsg);

			try {
				sending = true;
				String send = getData(Hollyphone.getInstance(),
						"clientSendRobotAction", "GET", bundle);
				Log.w("chat", "sendresult----" + send);
				JSONObject sendJson = JSON.parseObject(send.replace("null",
						"''"));
				sendStatus = sendJson.getBooleanValue("success");
				// This local sendType shadows the static field, so the server's value picks the
				// branch without changing what later sends use.
				int sendType = sendJson.getJSONObject("returnDTO")
						.getIntValue("sendtype");
				// A sendtype other than 1 or 2 matches no case: the row is not updated and
				// shandler gets no message.
				switch (sendType) {
				case 1: {
					if (sendStatus) {
						Log.v(TAG, "Send 4 ");

						// Status 1 and type 3 make getView draw this row as a robot answer, using
						// the articles kept in robotMsg.
						chatMsg.setSendStatus(1);
						chatMsg.setSendtime(System.currentTimeMillis()
								+ timeDely);
						chatMsg.setType(3);
						chatMsg.setMsgtype(MessageType.MESSAGE_ROBOT);
						chatMsg.setRobotMsg(sendJson.getJSONObject("returnDTO")
								.getJSONArray("articles").toJSONString());
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						boolean x = dbAdapter.update(chatMsg);
						Log.v(TAG, "Send 4  x=" + x + " chatMsg" + chatMsg);
						dbAdapter.close();

						Message msg = new Message();
						msg.what = SUCCESS;
						shandler.sendMessage(msg);
					} else {
						Log.v(TAG, "Send 5 ");
						// A refused robot send becomes a failed outgoing text (type 2, status 2),
						// which getView shows with the resend icon.
						chatMsg.setSendStatus(2);
						chatMsg.setSendtime(System.currentTimeMillis()
								+ timeDely);
						chatMsg.setType(2);
						chatMsg.setMsgtype(MessageType.MESSAGE_SMS);
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						dbAdapter.update(chatMsg);
						dbAdapter.close();
						Message msg = new Message();
						msg.what = MSG_NO;
						msg.obj = sendJson.getString("errorString");
						shandler.sendMessage(msg);
					}
					break;
				}
				case 2:
					// isoffline is taken from every sendtype-2 reply, success or not; shandler
					// reads it to decide whether to add the offline notice.
					isoffline = sendJson.getJSONObject("returnDTO")
							.getBooleanValue("offline");
					if (sendStatus) {
						// Kept for every later text and picture send in this instance.
						chatId = sendJson.getJSONObject("returnDTO").getString(
								"chatid");
						chatMsg.setSendStatus(1);
						chatMsg.setSendtime(System.currentTimeMillis()
								+ timeDely);
						chatMsg.setType(2);
						chatMsg.setMsgtype(MessageType.MESSAGE_SMS);
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						dbAdapter.update(chatMsg);
						dbAdapter.close();
						Message msg = new Message();
						msg.what = SUCCESS;
						shandler.sendMessage(msg);
					} else {
						chatMsg.setSendStatus(2);
						chatMsg.setSendtime(System.currentTimeMillis()
								+ timeDely);
						chatMsg.setType(2);
						chatMsg.setMsgtype(MessageType.MESSAGE_SMS);
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						dbAdapter.update(chatMsg);
						dbAdapter.close();
						Message msg = new Message();
						msg.what = MSG_NO;
						msg.obj = sendJson.getString("errorString");
						shandler.sendMessage(msg);
					}
					break;
				}
			} catch (HollyphoneException e) {
				// 发送失败
				e.printStackTrace();
				// Failures set status 2 without changing type, so the row keeps its direction and
				// shows the resend icon.
				chatMsg.setSendStatus(2);
				DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
				dbAdapter.open();
				dbAdapter.update(chatMsg);
				dbAdapter.close();
				Message msg = new Message();
				msg.what = ERROR;
				shandler.sendMessage(msg);
			} catch (Exception e) {
				chatMsg.setSendStatus(2);
				DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
				dbAdapter.open();
				dbAdapter.update(chatMsg);
				dbAdapter.close();
				Message msg = new Message();
				msg.what = ERROR;
				shandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only request 9 with RESULT_OK and data is processed: the picked content URI is resolved to a
	 * file path through the MediaStore DATA column, then size-checked and uploaded. Request 8 with
	 * result 1 is accepted and does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8 && resultCode == 1) {

		} else if (!(data == null || requestCode != 9 || resultCode != RESULT_OK)) {
			Uri photoUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(photoUri, proj, null,
					null, null);
			if (cursor != null) {
				int column = cursor.getColumnIndex(proj[0]);
				// The path is read only when the column exists and the cursor has a first row;
				// otherwise it is null.
				String path = column != -1 && cursor.moveToFirst() ? cursor.getString(column) : null;
				cursor.close();
				// A picture that is no file on the phone has no path to upload.
				if (path == null) {
					Toast.makeText(ChatActivity.this, R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
					return;
				}
				File mFile = new File(path);
				// The limit is 2 * 1024 * 1024 = 2,097,152 bytes: a 3 MB file is refused with a
				// toast, and a file exactly at the limit is uploaded.
				int limSize = 2*1024*1024;
				if (mFile.length() > limSize) {
					Toast.makeText(ChatActivity.this,
							R.string.chat_uploadsize, Toast.LENGTH_SHORT)
							.show();
				} else {
					// The dialog cannot be cancelled by the user; lhandler dismisses it.
					mProgressDialog = new ProgressDialog(ChatActivity.this);
					mProgressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgressDialog.setMessage(getString(R.string.chat_uploading));
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
					uploading = true;
					// lhandler is passed in so results come back on the main thread.
					UploadImgThread thread = new UploadImgThread(lhandler, path);
					thread.start();
				}
			}
		}
	}

	/**
	 * Uploads the picked file, then sends the returned online URL as a modelType 2 message. Only
	 * after the server accepts it is a local row inserted, whose cover is the local path, so the
	 * list shows the local file.
	 */
	private class UploadImgThread extends Thread {
		private Handler handler;
		private String url;

		public UploadImgThread(Handler handler, String imgUrl) {
			this.handler = handler;
			this.url = imgUrl;
		}

		@Override
		public void run() {
			try {
				String imgUrl = upload(Hollyphone.getInstance(), url);
				// upload returns an empty string when its request throws HollyphoneException or
				// the reply's onlineImgUrl is empty.
				if ("".equals(imgUrl)) {
					Message msg = new Message();
					msg.what = UPLOAD_FALSE;
					handler.sendMessage(msg);
				} else {
					ChatMessage imgmsg = new ChatMessage();
					imgmsg.setCover(url);
					imgmsg.setMsgtype(MessageType.MESSAGE_IMG);
					imgmsg.setType(2);
					imgmsg.setSendtime(System.currentTimeMillis() + timeDely);
					JSONObject sendmsg = new JSONObject();
					sendmsg.put("modelType", "2");
					sendmsg.put("imgurl", imgUrl);
					HollyphoneParameters bundle = new HollyphoneParameters();
					bundle.add("userid", userNo);
					bundle.add("chatid", chatId);
					bundle.add("messageid", imgmsg.getMsgid());
					bundle.add("content", sendmsg.toJSONString());
					bundle.add("sendnumber", "");
					// Pictures go to clientSendMessageAction rather than the robot action, and
					// carry no sendtype parameter.
					String send = getData(Hollyphone.getInstance(),
							"clientSendMessageAction", "GET", bundle);
					JSONObject sendJson = JSON.parseObject(send.replace("null",
							"''"));
					sendStatus = sendJson.getBooleanValue("success");
					if (sendStatus) {
						imgmsg.setSendStatus(1);
						imgmsg.setSendtime(System.currentTimeMillis() + timeDely);
						DBAdapter dbAdapter = new DBAdapter(ChatActivity.this);
						dbAdapter.open();
						// The row is inserted with status 1 only after success, so a refused or
						// failed picture leaves no row.
						dbAdapter.insertChat(imgmsg);
						dbAdapter.close();
						Message msg = new Message();
						msg.what = UPLOAD_OK;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = MSG_NO;
						msg.obj = sendJson.getString("errorString");
						handler.sendMessage(msg);
					}
				}
			} catch (HollyphoneException e) {
				Message msg = new Message();
				msg.what = UPLOAD_ERROR;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = UPLOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	private boolean isNetworkOn() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null || !networkInfo.isAvailable() ? false
				: true;
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	/**
	 * Appends each batch of recognised text to the editor without sending it and moves the cursor
	 * to the end; isLast is not checked, so every batch is appended as it arrives.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}
		textEditor.append(builder);
		textEditor.setSelection(textEditor.length());
	}

	/**
	 * Sets the engine and the 16 kHz sample rate before each show.
	 */
	public void showIatDialog() {
		iatDialog.setEngine("sms", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);

		// 显示听写对话框
		iatDialog.show();
	}

	/**
	 * Hides the keyboard, then reads the row's ViewHolder tag: article and VOD rows open
	 * WebActivity with their link, and picture rows with a non-empty URL open ImageActivity.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager. HIDE_NOT_ALWAYS);
		ChattingAdapter.ViewHolder viewHolder = (ChattingAdapter.ViewHolder) v.getTag();
		String type = viewHolder.getType();
		if (MessageType.MESSAGE_BIZ.equals(type)) {
			Intent in = new Intent();
			Bundle urlBundle = new Bundle();
			urlBundle.putString("url", viewHolder.url);
			in.putExtras(urlBundle);
			in.setClass(ChatActivity.this, WebActivity.class);
			startActivity(in);
		} else if (MessageType.MESSAGE_IMG.equals(type)
				&& (!viewHolder.url.equals(""))) {
			Intent in = new Intent();
			Bundle urlBundle = new Bundle();
			urlBundle.putString("url", viewHolder.url);
			in.putExtras(urlBundle);
			in.setClass(ChatActivity.this, ImageActivity.class);
			startActivity(in);
		}
	}

	/**
	 * Builds the URL from CHATSERVER plus the action name. A HollyphoneException from the request
	 * is caught and gives an empty string; otherwise the reply is returned as it is, including
	 * null.
	 */
	private String getData(Hollyphone hollyphone, String todo, String httpMethod, HollyphoneParameters bundle) throws HollyphoneException {
		String url = Hollyphone.getCHATSERVER() + todo;
		String s = "";
		try {
			String rlt = hollyphone.request(this, url, bundle, httpMethod, null, false);
			if ("".equals(rlt)) {
				s = "";
			} else {
				s = rlt;
			}
		} catch (HollyphoneException e) {
		}
		return s;
	}

	/**
	 * Asks clientFindChatAction for the stored user's pending messages, sending a stored text
	 * "null" as an empty userid. Exceptions go up to CheckMsgThread's catch.
	 */
	private String getChat() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getCHATSERVER() + "clientFindChatAction";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userno = userInfo.getString("UserNo", "");
		if (userno.equals("null")) {
			userno = "";
		}
		bundle.add("userid", userno);
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}

	/**
	 * Sends the receipt for one message id through clientReturnReceiptAction; the caller does not
	 * read the reply.
	 */
	private String getData(String msgid) throws MalformedURLException,
			IOException, HollyphoneException {
		String url = Hollyphone.getCHATSERVER() + "clientReturnReceiptAction";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userno = userInfo.getString("UserNo", "");
		if (userno.equals("null")) {
			userno = "";
		}
		bundle.add("userid", userno);
		bundle.add("ids", msgid);
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}

	/**
	 * Returns the raw server-time reply; CheckMsgThread reads returnDTO.currentTimeToLong from it.
	 */
	private String getTime() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getCHATSERVER() + "queryServerTimeAction";
		HollyphoneParameters bundle = new HollyphoneParameters();
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET",
				null);
		return rlt;
	}

	/**
	 * Posts the file path as the pic parameter to the image server and returns the reply's
	 * onlineImgUrl; a HollyphoneException gives an empty string.
	 */
	private String upload(Hollyphone hollyphone, String file) throws HollyphoneException {
		HollyphoneParameters bundle = new HollyphoneParameters();
		String url = Hollyphone.getIMGUPLOADSERVER();
		String s = "";
		bundle.add("pic", file);
		try {
			String rlt = JSONObject.parseObject(
					hollyphone.request(this, url, bundle, "POST", null, false)).getString("onlineImgUrl");
			if ("".equals(rlt)) {
				s = "";
			} else {
				s = rlt;
			}
		} catch (HollyphoneException e) {
		}
		return s;
	}

	/**
	 * Hides the keyboard on any touch of the history list and returns false, so scrolling and item
	 * clicks still go ahead.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager. HIDE_NOT_ALWAYS);
		return false;
	}
}
