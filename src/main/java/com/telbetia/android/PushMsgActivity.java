/*
 * Shows the locally stored push messages as a paged list, opens each one according to its type,
 * and lets the user delete one message or all of them. LoadMsgThread reads a page from DBAdapter
 * off the main thread, marks messages read, and posts the rows to myHandler. The handler replaces
 * or extends the shared messages list that PushAdapter renders. Scrolling to the end asks for the
 * next page while the last load was full, and a PUSHMESSAGE_RECEIVE broadcast with key "get
 * broadcast" reloads from page 0. mThread, mCurrentPage and newMsgSize are shared by the loader
 * thread and the main thread, and each load start first checks that mThread is absent or finished,
 * so only one loader runs at a time.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telbetia.android.resource.BizMessage;
import com.telbetia.android.resource.MenuCode;
import com.telbetia.android.resource.MessageType;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.util.ImgCache.AsyncImageDownload;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PushMsgActivity extends Activity implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private static final int CHECK_SHIMING_FAILED = 41;
	private ListView historyLv;
	private static final int LAST = 1;
	private static final int MORE = 2;
	private static final int dengji = 6; 
	private static final int huifuxianchang = 5;
	private static final int nodengji = 200;
	/**
	 * PushAdapter is handed this same list object, so changes made here show after
	 * notifyDataSetChanged. Only main-thread code changes it; the loader thread passes its rows
	 * over through myHandler instead.
	 */
	private List<BizMessage> messages = new Vector<BizMessage>();
	private PushAdapter pushAdapter;
	/**
	 * Page number passed to the next scroll-triggered load. It grows by one each time a load
	 * returns a full page. Reloads from the broadcast or onCreate always use page 0 instead, and
	 * start it again from 1: pages 0 and 1 both read the first ten rows.
	 */
	int mCurrentPage  = 1;
	/**
	 * Row count of the most recent load, written by the loader thread. onScroll asks for another
	 * page only while it equals 10, a full page.
	 */
	int newMsgSize = 0;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private Button imgBtnback;
	private Button imgBtnclean;
	int mFirstItem = 0;
	int mFirstItemTop = 0;
	/**
	 * onCreate replaces this with the cached UserInfo when the application cache has one;
	 * checkRealname reads its mobile number.
	 */
	private UserVipInfo userInfo = new UserVipInfo();
	/**
	 * Read again from the login preferences on each resume; empty when no UserNo is stored.
	 */
	private String userNo = "";
	/**
	 * Wrap-content params shared by the footer's progress bar and its wrapper; the fill params
	 * below size the footer text.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * The running or most recent loader thread. A new load starts only when this is null or no
	 * longer alive, so a request made while a load runs is dropped, not queued.
	 */
	private Thread mThread = null;
	private AsyncImageDownload asyncImageLoader;
	
	/**
	 * Reloads from page 0 only when the intent's key is "get broadcast". MarkAsRead sends the same
	 * action with key "Message_View", which this check ignores, so a load does not trigger another
	 * load.
	 */
	private BroadcastReceiver bcrMsg = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String data = intent.getExtras().getString("key");
			if ("get broadcast".equals(data)) {
				if ((mThread == null) || (mThread != null && !mThread.isAlive())) {
					mThread = new LoadMsgThread(0);
					mThread.start();
				}
			}
		}
	};
	/**
	 * Runs on the main thread after each load: page 0's rows replace the shown ones, any other
	 * page's are added. LAST removes the loading footer because no more pages exist. MORE keeps it
	 * so the next scroll can load again.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				messages.clear();
			}
			messages.addAll((List<BizMessage>) msg.obj);
			switch(msg.what){
			case LAST:
				pushAdapter.notifyDataSetChanged();
				historyLv.removeFooterView(loadingLayout);
				break;
			case MORE:
				pushAdapter.notifyDataSetChanged();
				break;
			// Any other what value is handled like LAST.
			default:
				pushAdapter.notifyDataSetChanged();
				historyLv.removeFooterView(loadingLayout);
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_history);
		asyncImageLoader = new AsyncImageDownload();
		((TextView) findViewById(R.id.title)).setText(R.string.push_title);
		imgBtnclean = (Button) findViewById(R.id.title_btn2);
		imgBtnclean.setVisibility(View.VISIBLE);
		imgBtnclean.setText(R.string.clean);
		// Application-wide cache; its UserInfo entry, when present, replaces the empty default
		// user.
		mCache =((MyApplication)getApplication()).mCache;
		if(mCache.containsKey("UserInfo")){
			userInfo = (UserVipInfo)mCache.get("UserInfo");
		}
		// Clear all: after confirmation, every row of the pushmsg table is deleted and the shown
		// list is emptied; any exception shows a failure toast instead.
		imgBtnclean.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Dialog dialog = new AlertDialog.Builder(PushMsgActivity.this)
				.setMessage(R.string.delete_all)
				.setPositiveButton(R.string.exitConfirm1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							DBAdapter dbAdapter = new DBAdapter(PushMsgActivity.this);
							dbAdapter.open();
							dbAdapter.deleteAllData("pushmsg");
							dbAdapter.close();
							messages.clear() ;
							pushAdapter.notifyDataSetChanged();
						}
						catch(Exception e) {
							Toast.makeText(PushMsgActivity.this,"操作失败", Toast.LENGTH_SHORT).show();
						}
					}})
					.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() { 	
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
				dialog.show();
			}
		});
		
		historyLv = (ListView) findViewById(R.id.chatting_history_lv);
		historyLv.setOnItemClickListener(this);
		historyLv.setOnItemLongClickListener(this);
		pushAdapter = new PushAdapter(this,messages);
		historyLv.setAdapter(pushAdapter);
		historyLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		//历史记录条数
		TextView emptyView = new TextView(this);
		emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		emptyView.setText("您的消息为0条");
		emptyView.setVisibility(View.GONE);
		// The empty view has to be in the list's view tree to be drawn; setEmptyView only switches
		// visibility between it and the list.
		ViewGroup parent = (ViewGroup) historyLv.getParent();
		parent.addView(emptyView);
		historyLv.setEmptyView(emptyView);

		// Adds the loading footer before the first load starts, so the handler has a footer to
		// remove when a short page arrives.
		init();
		
		// On a fresh activity mThread is still null, so this first page-0 load always starts.
		if ((mThread == null) || (mThread != null && !mThread.isAlive())) {
			mThread = new LoadMsgThread(0);
			mThread.start();
		}		

		// Only senders holding this permission reach the receiver. The registration is undone in
		// onDestroy.
		registerReceiver(bcrMsg, new IntentFilter(
				MessageType.PUSHMESSAGE_RECEIVE),
				"android.permission.HOLLY_10010_HB", null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, 0);
		userNo = settings.getString("UserNo", "");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		// When Util.runningTopApp returns true, MainTab is started before this activity is torn
		// down.
		if (Util.runningTopApp(PushMsgActivity.this)) {
			Intent in = new Intent();
			in.setClass(PushMsgActivity.this, MainTab.class);
			startActivity(in);
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(bcrMsg);
		super.onDestroy();
	}
	/**
	 * Builds the loading footer, a progress bar beside a loading text, all centered, and hooks the
	 * scroll listener that requests further pages.
	 */
	private void init() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText(R.string.loadinfo);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		historyLv.addFooterView(loadingLayout);
		// Setting the adapter again after adding the footer lets the list wrap it so the footer
		// row appears. That wrapper returns null as the item for the footer row, which
		// onItemLongClick relies on.
		historyLv.setAdapter(pushAdapter);
		historyLv.setOnScrollListener(this);
		
	}


	/**
	 * Loads one page of stored messages on a worker thread. The page is fixed when the thread is
	 * built, and the results reach the UI only through myHandler.
	 */
	private class LoadMsgThread extends Thread{
		private int mPage = 0;
		private LoadMsgThread(int page) {
			mPage = page;
		}

		public void run() {
			DBAdapter dbAdapter = new DBAdapter(PushMsgActivity.this);
			dbAdapter.open();
			try {
				if (mPage == 0) {
					mCurrentPage = 1;
				}
				Message msg = new Message();
				List<BizMessage> msgNew = dbAdapter.querylist(mPage);
				// Stored before the message is posted, so onScroll sees the new size by the time
				// the rows appear.
				newMsgSize = msgNew.size();
				// The list the adapter shows is changed on the main thread, as the handler takes
				// the message.
				msg.arg1 = mPage;
				msg.obj = msgNew;
				dbAdapter.close();
				// A full page of 10 means more rows may follow, so mCurrentPage advances and the
				// footer stays. Example: the onCreate load sets mCurrentPage to 1; if it returns
				// 10 rows, mCurrentPage becomes 2 and the next scroll load asks for page 2. A
				// short page, such as 7 rows, is LAST and removes the footer.
				if (newMsgSize == 10) {
					mCurrentPage++;
					msg.what = MORE;
				} else {
					msg.what = LAST;
				}
				// Runs on this worker thread before the rows are posted, so every load, scroll
				// loads included, cancels the notification and calls updateread.
				MarkAsRead();
				myHandler.sendMessage(msg);
			} catch (Exception e) {
				dbAdapter.close();
			}
		}
	}

	/**
	 * Renders the shared message list. Each row's views are built from the message type, and a
	 * ViewHolder is stored as the row tag for onItemClick to read.
	 */
	private class PushAdapter extends BaseAdapter{
		/**
		 * 用于导入布局
		 */
		private LayoutInflater mInflater;
		private List<BizMessage> messages;
		public PushAdapter(Context context ,List<BizMessage> messages){
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
			this.messages = messages ;
		}
		public int getCount() {
			return messages.size();
		}
		public Object getItem(int position) {
			return messages.get(position);
		}
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh view and ViewHolder on every call without reusing convertView, so each
		 * image callback below always writes to the row it was made for. The msgtype string picks
		 * the layout and the holder type that onItemClick acts on. Types 70, 60, 4, 1, 2, 3 and 5
		 * each have a branch, and any other value is shown the same way as 5.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();
			final BizMessage msg = messages.get(position);
			String type = msg.getMsgtype();
			// getCreatetime holds epoch milliseconds as text, and a non-numeric value makes
			// parseLong throw. The full date and time appear above the item, and month-day appears
			// inside the card.
			String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Long.parseLong(msg.getCreatetime()));
			String date = new SimpleDateFormat("MM-dd").format(Long.parseLong(msg.getCreatetime()));
			//type=70 : 普通活动
			//type = 60 : 互动活动
			//type = 1 : 纯文本
			//type = 2 : 图片
			//type = 3 : 视频
			if (type.equals("70")){
				holder.type = MessageType.MESSAGE_ACTIVITY;
				convertView = mInflater.inflate(R.layout.chatting_item_biz,parent, false);
				holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				holder.biz_title = (TextView) convertView.findViewById(R.id.title);
				holder.biz_time = (TextView) convertView.findViewById(R.id.time);
				holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
				holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
				holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);
				holder.data.setVisibility(View.VISIBLE);
				holder.data.setText(createtime);
				holder.biz_title.setText(msg.getTitle());
				holder.biz_time.setText(date);
				String imgurl = msg.getCover();
				// Covers that start with http go through the async loader. A cached bitmap is
				// shown at once; otherwise the placeholder stays until the callback sets the
				// downloaded image, or sets the placeholder again if the result is null. Any other
				// value is read as a local file path.
				if (imgurl.startsWith("http")) {
					Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl, new AsyncImageDownload.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (holder.biz_cover != null) {
								if (imageDrawable != null) {
									holder.biz_cover.setImageBitmap(imageDrawable);
								}
								else {
									holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
								}
							}
						}
					});
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
					}
					else {
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl;
				} else {
					Bitmap cachedImage = Util.loadLocImg(msg.getCover());
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
						holder.biz_cover.setFocusable(false);
					}
					else{
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl ;
				}
				
				holder.biz_titleincover.setText(msg.getTitleincov());
				holder.biz_digest.setText(msg.getDigest());
				// Replaces the cover path stored above, so a click opens the message link rather
				// than the cover.
				holder.url = msg.getUrl();
				// Type 70 stores getDate as the id, and onItemClick passes it to MenuCode as a
				// menu id. The other card types store getMsgid instead.
				holder.id = msg.getDate();
			}
			
			//互动活动
			else if (type.equals("60")){
				// Same card as type 70, but this holder type makes onItemClick open
				// NewActivityDetail with the message id.
				holder.type = MessageType.MESSAGE_HD2;
				convertView = mInflater.inflate(R.layout.chatting_item_biz,parent, false);
				holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				holder.biz_title = (TextView) convertView.findViewById(R.id.title);
				holder.biz_time = (TextView) convertView.findViewById(R.id.time);
				holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
				holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
				holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);
				holder.data.setVisibility(View.VISIBLE);
				holder.data.setText(createtime);
				holder.biz_title.setText(msg.getTitle());
				holder.biz_time.setText(date);
				String imgurl = msg.getCover();
				if (imgurl.startsWith("http")) {
					Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl, new AsyncImageDownload.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (holder.biz_cover != null) {
								if (imageDrawable != null) {
									holder.biz_cover.setImageBitmap(imageDrawable);
								}
								else {
									holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
								}
							}
						}
					});
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
					}
					else {
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl;
				} else {
					Bitmap cachedImage = Util.loadLocImg(msg.getCover());
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
						holder.biz_cover.setFocusable(false);
					}
					else{
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl ;
				}
				holder.biz_titleincover.setText(msg.getTitleincov());
				holder.biz_digest.setText(msg.getDigest());
				holder.url = msg.getUrl();
				holder.id = msg.getMsgid();
			}
			else if (type.equals("4")) {
				// Type 4 is the same card again; onItemClick opens it in WebActivity as a biz
				// item.
				holder.type = MessageType.MESSAGE_BIZ;
				convertView = mInflater.inflate(R.layout.chatting_item_biz,parent, false);
				holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
				holder.biz_title = (TextView) convertView.findViewById(R.id.title);
				holder.biz_time = (TextView) convertView.findViewById(R.id.time);
				holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
				holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
				holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);
				holder.data.setVisibility(View.VISIBLE);
				holder.data.setText(createtime);
				holder.biz_title.setText(msg.getTitle());
				holder.biz_time.setText(date);
				String imgurl = msg.getCover();
				if (imgurl.startsWith("http")) {
					Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl, new AsyncImageDownload.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
							if (holder.biz_cover != null) {
								if (imageDrawable != null) {
									holder.biz_cover.setImageBitmap(imageDrawable);
								}
								else {
									holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
								}
							}
						}
					});
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
					}
					else {
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl;
				} else {
					Bitmap cachedImage = Util.loadLocImg(msg.getCover());
					if (cachedImage == null) {
						holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
						holder.biz_cover.setFocusable(false);
					}
					else{
						holder.biz_cover.setImageBitmap(cachedImage);
					}
					holder.url = imgurl ;
				}
				holder.biz_titleincover.setText(msg.getTitleincov());
				holder.biz_digest.setText(msg.getDigest());
				holder.url = msg.getUrl();
				holder.id = msg.getMsgid();
		} else if (type.equals("1")) {
			// Plain text: only the digest is shown, in the incoming bubble layout.
			holder.type = MessageType.MESSAGE_SMS;
			convertView = mInflater.inflate(R.layout.chatting_item_from,parent, false);
			holder.sms_text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
			holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.data.setVisibility(View.VISIBLE);
			holder.data.setText(createtime);
			holder.sms_text.setText(msg.getDigest());
		} else if (type.equals("2")){
			// Image: the cover is both the picture and the url, and tapping the picture itself
			// also opens ImageActivity.
			holder.type = MessageType.MESSAGE_IMG;
			convertView = mInflater.inflate(R.layout.chatting_item_from_picture,parent, false);
			holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.data.setVisibility(View.VISIBLE);
			holder.data.setText(createtime);
			holder.biz_cover = (ImageView) convertView.findViewById(R.id.chatting_content_iv);
			final String imgurl = msg.getCover();
			if (imgurl.startsWith("http")) {
				Bitmap cachedImage = asyncImageLoader.loadBitmap(imgurl, new AsyncImageDownload.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (holder.biz_cover != null) {
							if (imageDrawable != null) {
								holder.biz_cover.setImageBitmap(imageDrawable);
							}
							else {
								holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
							}
						}
					}
				});
				if (cachedImage == null) {
					holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
				}
				else {
					holder.biz_cover.setImageBitmap(cachedImage);
				}
				holder.url = imgurl;
			} else {
				// Local pictures go through Util.loadThumbnail here rather than loadLocImg.
				Bitmap cachedImage = Util.loadThumbnail(msg.getCover(),4);
				if (cachedImage == null) {
					holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
					holder.biz_cover.setFocusable(false);
				}
				else {
					holder.biz_cover.setImageBitmap(cachedImage);
				}
				holder.url = imgurl ;
			}
			
			holder.biz_cover.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent in = new Intent();
					in.putExtra("url", imgurl);
					in.setClass(PushMsgActivity.this, ImageActivity.class);
					startActivity(in);
				}
			});
		}
		else if (type.equals("3")){
			// Video: only the time and the url are set, and onItemClick plays that url.
			holder.type = MessageType.MESSAGE_VOD;
			convertView = mInflater.inflate(R.layout.chatting_item_from_video,parent, false);
			holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.data.setVisibility(View.VISIBLE);
			holder.data.setText(createtime);
			holder.url = msg.getUrl() ;
		}
		else if (type.equals("5")) {
			// Type 5 and the fallback below read the cover only as a local file through
			// Drawable.createFromPath, which returns null for a missing or unreadable file and so
			// leaves the placeholder.
			holder.type = MessageType.MESSAGE_BIZ;
			convertView = mInflater.inflate(R.layout.chatting_item_biz,parent, false);
			holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.biz_title = (TextView) convertView.findViewById(R.id.title);
			holder.biz_time = (TextView) convertView.findViewById(R.id.time);
			holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
			holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
			holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);
			holder.data.setVisibility(View.VISIBLE);
			holder.data.setText(createtime);
			holder.biz_title.setText(msg.getTitle());
			holder.biz_time.setText(date);
			Drawable cachedImage = Drawable.createFromPath(msg.getCover()) ;
			if (cachedImage == null) {
				holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
			}
			else {
				holder.biz_cover.setImageDrawable(cachedImage);
			}
			holder.biz_titleincover.setText(msg.getTitleincov());
			holder.biz_digest.setText(msg.getDigest());
			holder.url = msg.getUrl();
			holder.id = msg.getMsgid();
		} else {
			holder.type = MessageType.MESSAGE_BIZ;
			convertView = mInflater.inflate(R.layout.chatting_item_biz,parent, false);
			holder.data = (TextView) convertView.findViewById(R.id.chatting_time_tv);
			holder.biz_title = (TextView) convertView.findViewById(R.id.title);
			holder.biz_time = (TextView) convertView.findViewById(R.id.time);
			holder.biz_cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.biz_titleincover = (TextView) convertView.findViewById(R.id.title_textview_in_image);
			holder.biz_digest = (TextView) convertView.findViewById(R.id.digest);
			holder.biz_main = (LinearLayout) convertView.findViewById(R.id.topSlot);
			holder.data.setVisibility(View.VISIBLE);
			holder.data.setText(createtime);
			holder.biz_title.setText(msg.getTitle());
			holder.biz_time.setText(date);
			Drawable cachedImage = Drawable.createFromPath(msg.getCover()) ;
			if (cachedImage == null) {
				holder.biz_cover.setImageResource(R.drawable.ic_gallery_empty);
			}
			else {
				holder.biz_cover.setImageDrawable(cachedImage);
			}
			holder.biz_titleincover.setText(msg.getTitleincov());
			holder.biz_digest.setText(msg.getDigest());
			holder.url = msg.getUrl();
			holder.id = msg.getMsgid();
		}
			// onItemClick reads this tag back; the footer row has no tag.
			convertView.setTag(holder);
			return convertView;
		}

		/**
		 * Holds a row's views plus its type, id and url. Which fields are filled depends on the
		 * getView branch, so for example biz_cover stays null for text and video rows.
		 */
		public class ViewHolder{
			
			TextView data;
			String id;
			String url;
			String type;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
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
			TextView sms_text;
			public TextView getSms_text() {
				return sms_text;
			}
			public void setSms_text(TextView sms_text) {
				this.sms_text = sms_text;
			}
			TextView biz_title;
			public TextView getBiz_title() {
				return biz_title;
			}
			public void setBiz_title(TextView biz_title) {
				this.biz_title = biz_title;
			}
			TextView biz_time; 
			public TextView getBiz_time() {
				return biz_time;
			}
			public void setBiz_time(TextView biz_time) {
				this.biz_time = biz_time;
			}
			ImageView biz_cover; 
			public ImageView getBiz_cover() {
				return biz_cover;
			}
			public void setBiz_cover(ImageView biz_cover) {
				this.biz_cover = biz_cover;
			}
			TextView biz_titleincover; 
			public TextView getBiz_titleincover() {
				return biz_titleincover;
			}
			public void setBiz_titleincover(TextView biz_titleincover) {
				this.biz_titleincover = biz_titleincover;
			}
			TextView biz_digest; 
			public TextView getBiz_digest() {
				return biz_digest;
			}
			public void setBiz_digest(TextView biz_digest) {
				this.biz_digest = biz_digest;
			}
			LinearLayout biz_main;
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
	 * Called on the loader thread. Cancels the notification posted under the app_name id, calls
	 * updateread on the store, and broadcasts PUSHMESSAGE_RECEIVE with key Message_View to
	 * receivers holding the permission; this activity's own receiver ignores that key.
	 */
	private void MarkAsRead() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(R.string.app_name);
		
		DBAdapter dbAdapter = new DBAdapter(PushMsgActivity.this);
		dbAdapter.open();
		dbAdapter.updateread();
		dbAdapter.close();
		Intent in = new Intent(MessageType.PUSHMESSAGE_RECEIVE);
		in.putExtra("key", "Message_View");
		sendBroadcast(in, "android.permission.HOLLY_10010_HB");
	}

	/**
	 * Every type needs an available network, local images included; without one a toast is shown
	 * and nothing opens. After that, the type stored in the row's ViewHolder picks the target.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ConnectivityManager manager =(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			
		}
		else {
			Toast.makeText(this,getString(R.string.networkoff), Toast.LENGTH_LONG).show();
			return ;
		}
		
		final PushAdapter.ViewHolder viewHolder = (PushAdapter.ViewHolder)v.getTag();
		// The loading footer row carries no message.
		if (viewHolder == null) {
			return;
		}
		String type = viewHolder.getType() ;
		
		// Activity cards map their id through MenuCode. A mapped screen opens with MenuCode's
		// bundle, except Realname_registration, which opens nothing. An unmapped id falls back to
		// the web page, as for a biz item.
		if (MessageType.MESSAGE_ACTIVITY.equals(type)) {
			String menuId = viewHolder.getId();
			MenuCode menuCode = new MenuCode();
			Class<?> gotoClass = menuCode.getActivity(menuId);

			if (gotoClass != null) {
				if (Realname_registration.class == gotoClass) {
					return;
				}
				Intent in = new Intent(this, gotoClass);
				in.putExtras(menuCode.getBundle(menuId));
				startActivity(in);
			} else {
				// Remembered so that onActivityResult can drop this row when WebActivity returns
				// result 99.
				clickPosition = position;
				Intent in = new Intent();
				Bundle urlBundle = new Bundle() ;
				
				urlBundle.putString("url", viewHolder.getUrl()) ;
				urlBundle.putString("id",viewHolder.getId());
				in.putExtras(urlBundle);
				in.setClass(PushMsgActivity.this, WebActivity.class);
				startActivityForResult(in , 4);
			}
		}

		else if (MessageType.MESSAGE_HD2.equals(type)) {
			Intent in = new Intent() ;
			Bundle mBundle = new Bundle() ;
			mBundle.putString("actId", viewHolder.getId());
			mBundle.putString("from", "PushMsgActivity");
			in.putExtras(mBundle) ;
			in.setClass(PushMsgActivity.this, NewActivityDetail.class);
			startActivity(in) ;
			
		}
		else if (MessageType.MESSAGE_BIZ.equals(type)) {
			clickPosition = position;
			Intent in = new Intent();
			Bundle urlBundle = new Bundle() ;
			urlBundle.putString("url", viewHolder.getUrl()) ;
			urlBundle.putString("id",viewHolder.getId());
			in.putExtras(urlBundle);
			in.setClass(PushMsgActivity.this, WebActivity.class);
			startActivityForResult(in , 4);
			
		} 
		else if (MessageType.MESSAGE_IMG.equals(type)) {
			viewHolder.getBiz_cover().getBackground() ;
			Intent in = new Intent();
			in.putExtra("url", viewHolder.getUrl());
			in.setClass(PushMsgActivity.this, ImageActivity.class);
			startActivity(in);
		} 
		else if (MessageType.MESSAGE_VOD.equals(type)) {
			networkinfo.getTypeName();
			// Off Wi-Fi the user must confirm before playback; on Wi-Fi, getTypeName reports WIFI
			// and the video opens at once.
			if (!"WIFI".equals(networkinfo.getTypeName())) {
				new AlertDialog.Builder(this)
						.setMessage(R.string.vod_notice)
						.setPositiveButton(R.string.vod_play, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(Intent.ACTION_VIEW);
								Uri uri = Uri.parse(viewHolder.getUrl());
								it.setDataAndType(uri, "video/*");
								startActivity(it);
							}
						})
						.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
			} else {
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(viewHolder.getUrl());
				it.setDataAndType(uri, "video/*");
				startActivity(it);
			}
		}
	}

	
	/**
	 * ListView position of the last item sent to WebActivity. The list has no header views, so it
	 * equals the index in messages.
	 */
	int clickPosition;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 4 with result 99 removes the clicked row from the shown list only; the
		// stored row is not touched here. The size check skips the removal if the list has since
		// become too short, for example after a clear-all.
		if (requestCode == 4 && resultCode == 99 && messages.size() > clickPosition) {
			messages.remove(clickPosition);
			pushAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The footer row yields null here, so returning false leaves its long press unhandled.
		final BizMessage msg = (BizMessage)parent.getItemAtPosition(position);
		if (msg == null) {
			return false;
		}
		final int mposition = position;
		Dialog dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.delete_one)
			.setPositiveButton(R.string.exitConfirm1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DBAdapter dbAdapter = new DBAdapter(PushMsgActivity.this);
					dbAdapter.open();
					// The row leaves the shown list only if the store reports the delete
					// succeeded; the position is the one captured when the dialog opened.
					boolean result = dbAdapter.delete(msg.getMsgid());
					if (result) {
						messages.remove(mposition);
						Toast.makeText(PushMsgActivity.this,getString(R.string.deldone), Toast.LENGTH_SHORT).show();
					}
					dbAdapter.close();
					pushAdapter.notifyDataSetChanged();
				}})
				.setNegativeButton(R.string.exitConfirm2, new DialogInterface.OnClickListener() { 	
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create();
			dialog.show();
		return true;
	}
	/**
	 * Loads the next page when the last row, footer included, is visible and the previous load was
	 * full. Example: with 10 messages and the footer, totalItemCount is 11; showing rows 4 to 10
	 * gives firstVisibleItem 4 and visibleItemCount 7, and 4 + 7 = 11 starts
	 * LoadMsgThread(mCurrentPage). While that thread runs, the repeated scroll callbacks at the
	 * bottom start nothing more.
	 */
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (newMsgSize == 10 ) {
				if ((mThread == null) || (mThread != null && !mThread.isAlive())) {
					mThread = new LoadMsgThread(mCurrentPage);
					mThread.start();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	/**
	 * Application-wide cache, taken from MyApplication in onCreate.
	 */
	Map<String, Object> mCache ;
	/**
	 * For what 6001 it shows msg.obj as a long toast, and for 9000 a short try-again-later toast;
	 * it ignores every other value.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg){
			switch(msg.what){
			case 6001:
				Toast.makeText(PushMsgActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 9000:
				Toast.makeText(PushMsgActivity.this, "请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends a GET to the server's RealNameRegistration/realnameValidate path with the cached
	 * user's mobile number and returns the raw response text. URL, network and protocol errors are
	 * thrown to the caller.
	 */
	private String checkRealname(String userno) throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "RealNameRegistration/realnameValidate";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo());
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null, false);
		return rlt;
	}
}
