/*
 * Shows a scrolling list of activities fetched from the server, each row with a title, a
 * description and a thumbnail. onCreate builds the list with a loading footer and starts
 * loadRecords on a worker thread. That thread calls getData, parses the JSON reply and posts one
 * message to mHandler, which runs on the UI thread, appends the activities to actInfos, refreshes
 * EfficientAdapter, removes the footer and hides the progress view. Tapping a row opens
 * NewActivityDetail with the activity id and the row index, and onScroll can start another load
 * when the bottom of the list is reached.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.NewActivityData;
import com.telbetia.android.resource.NewActivityInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;
import com.telbetia.phone.util.ImgCache.ImageWorkLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class NewActivityList extends ListActivity implements AbsListView.OnScrollListener {
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private ListView listView = null;
	/**
	 * Progress view from the layout; every mHandler branch hides it once a load ends, whether the
	 * load succeeded or failed.
	 */
	private View process = null;
	/**
	 * Filled on the UI thread with what the loader thread read, and read by the adapter there.
	 */
	List<NewActivityInfo> actInfos=new Vector<NewActivityInfo>();
	/**
	 * Buttons of all activities, in load order; each one's id is the position of its activity
	 * within the reply that carried it, not the activity's own id.
	 */
	List<NewActivityInfo> btnVector=new Vector<NewActivityInfo>();
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * Message codes for mHandler; code 6001 carries the server's error text, and any code not
	 * matched falls to the generic failure toast.
	 */
	private final int SHOW = 9;
	private final int FAILED = 4444;
	EfficientAdapter adapter;
	private int pageNum = 1;
	/**
	 * Compared with actInfos.size() in onScroll; a further load starts only while this value is
	 * larger.
	 */
	private int totalCount = 0;
	/**
	 * Last loader thread; onScroll checks it so that it does not start a load while one is still
	 * running.
	 */
	private Thread mThread = null;
	/**
	 * Wrap-content params for the progress bar and the footer's inner row; FFlayoutParams lets the
	 * loading text fill the rest of that row.
	 */
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Runs on a worker thread and only adds to btnVector and its own list of activities; mHandler
	 * adds those to actInfos and makes all view changes after the single message posted at the end.
	 */
	Runnable loadRecords = new Runnable() {

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// Filled in place below; it is attached to msg now, and the message is sent only
				// after the loop, so the handler receives the full list.
				List<NewActivityInfo> loaded = new Vector<NewActivityInfo>();
				msg.obj = loaded;
				String result=getData(mhollyphone);
				// A reply that is null, parses to null, or whose success field is not the string
				// "true" gives FAILED; a successful reply with an empty activityList still gives
				// SHOW with an empty list.
				if(result!=null && JSON.parseObject(result)!=null && "true".equals(JSON.parseObject(result).getString("success"))){
				JSONArray actList=JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("activityList");
				for(int i=0;i<actList.size();i++){
				JSONObject actObject=actList.getJSONObject(i);
				JSONArray btnList=actObject.getJSONArray("buttons");
				// Activities without buttons add nothing here but are still listed below.
				if(btnList.size()>0){
					for(int j=0;j<btnList.size();j++){
						JSONObject btnObject=btnList.getJSONObject(j);
						NewActivityInfo actBtn=new NewActivityInfo();
						// Links the button to its activity by the index i in this reply; for
						// example, the two buttons of the third activity both get id "2".
						actBtn.setId(String.valueOf(i));
						actBtn.setButname(btnObject.getString("butname"));
						actBtn.setButtype(btnObject.getString("buttype"));
						actBtn.setButaddress(btnObject.getString("butaddress"));
						actBtn.setSendnumber(btnObject.getString("sendnumber"));
						actBtn.setButorder(btnObject.getString("butorder"));
						btnVector.add(actBtn);	
					}
				}
				NewActivityInfo actInfo=new NewActivityInfo();
				actInfo.setId(actObject.getString("id"));
				actInfo.setTitle(actObject.getString("title"));
				actInfo.setImgurl(actObject.getString("imgurl"));
				actInfo.setImgsurl(actObject.getString("imgsurl"));
				actInfo.setDescribe(actObject.getString("describe"));
				actInfo.setActtype(actObject.getString("acttype"));
				actInfo.setActname(actObject.getString("actname"));
				actInfo.setStarttime(actObject.getString("starttime"));
				actInfo.setEndtime(actObject.getString("endtime"));
				actInfo.setDurationtime(actObject.getString("durationtime"));
				actInfo.setActorder(actObject.getString("actorder"));
				actInfo.setDefaultshow(actObject.getString("defaultshow"));
				actInfo.setActcontent(actObject.getString("actcontent"));
				actInfo.setIsopen(actObject.getString("isopen"));
				actInfo.setCitycode(actObject.getString("citycode"));
				actInfo.setIsneedlogin(actObject.getString("isneedlogin"));
				actInfo.setSystemtype(actObject.getString("systemtype"));
				loaded.add(actInfo);
				}
				msg.what = SHOW;
				}else{
					msg.what = FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			} catch (HollyphoneException e) {
				// Status 6001 is passed on with the exception text so it can be shown in a toast;
				// every other HollyphoneException becomes FAILED.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_activity_records);

		((TextView) findViewById(R.id.title)).setText(R.string.title_hd);
		process = findViewById(R.id.process);
		listView = getListView();
		listView.setItemsCanFocus(false);
		adapter = new EfficientAdapter(this);
		// init attaches the footer and the adapter before the first load starts, so the loading
		// row is visible while the thread runs.
		init();
		mThread = new Thread(loadRecords);
		mThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter.setExitTasksEarly(true);
	}

	@Override
	public void onBackPressed() {
		// The caller receives the numeric value of the view id R.id.ivr_item_title as the result
		// code, not RESULT_OK or RESULT_CANCELED.
		setResult(R.id.ivr_item_title);
		finish();
	}

	/**
	 * Builds the footer as a centred row holding a spinner and the loading text. The footer is
	 * added before setAdapter, which older ListView versions require for header and footer views.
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
		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * Runs on the UI thread; every branch removes the footer and hides the progress view, then
	 * either shows the loaded data or a toast.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				// Appends rather than replaces, so each later load extends the list.
				actInfos.addAll((List<NewActivityInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				listView.removeFooterView(loadingLayout);
				process.setVisibility(View.GONE);
				// Hands the current lists to NewActivityData after each successful load.
				NewActivityData.setActLists(actInfos);
				NewActivityData.setBtnVector(btnVector);
				break;
			case 9000:
				if (process.isShown()) {
						process.setVisibility(View.GONE);
				}
				listView.removeFooterView(loadingLayout);
				Toast.makeText(NewActivityList.this, R.string.nodata,
				Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				// msg.obj is the HollyphoneException message that the loader set.
				Toast.makeText(NewActivityList.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				if (process.isShown()) {
					process.setVisibility(View.GONE);
				}
				listView.removeFooterView(loadingLayout);
				Toast.makeText(NewActivityList.this, R.string.load_data_failed,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Binds rows to actInfos by position and loads each row's thumbnail through a resizing image
	 * loader.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ImageWorkLoader imageWorker;// 用于网络下载.

		public EfficientAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Thumbnails are scaled to the activity thumbnail width and the media thumbnail
			// height.
			imageWorker = new ImageResizLoader(context, context.getResources()
					.getDimensionPixelSize(R.dimen.image_activity_thumbnail_width), context
					.getResources().getDimensionPixelSize(
							R.dimen.image_media_thumbnail_height));
			imageWorker.setLoadingImage(R.drawable.new_activity_small_default);// 参数提供一个默认图片，
		}

		@Override
		public int getCount() {
			return actInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return actInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; onListItemClick reads the activity id from the
			// item instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and caches its child views in
			// a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.new_activity_list_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.con=(TextView) convertView.findViewById(R.id.list_item_con);
				holder.img=(ImageView)convertView.findViewById(R.id.list_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(actInfos.get(position).getTitle());
			holder.con.setText(actInfos.get(position).getDescribe());
			// The list shows the imgsurl image, not imgurl.
			String imageUrl = actInfos.get(position).getImgsurl();// 封面图片的链接
			holder.img.setTag(imageUrl);// 设置tag，防止图片错位
			imageWorker.loadImage(imageUrl, holder.img);// 执行图片加载，传递ImageView和要加载的url。
			convertView.setTag(holder);
			return convertView;
		}

		void setExitTasksEarly(boolean exitTasksEarly) {
			imageWorker.setExitTasksEarly(exitTasksEarly);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Holds a row's child views so getView avoids repeated findViewById lookups.
	 */
	public class ViewHolder {
		protected Object mTag;

		public void setTag(Object t) {
			mTag = t;
		}

		TextView title, tvNum,con;
		ImageView img;
	}

	/**
	 * Builds a GET request to Activity/queryActivity from the login details saved in preferences;
	 * a missing key is sent as an empty string. Runs on the loader thread and returns the raw
	 * reply text.
	 */
	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		String url = Hollyphone.getSERVER()+"Activity/queryActivity";
		SharedPreferences preferences = this.getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		String UserNo = preferences.getString("UserNo", "");
		String VestAreaId = preferences.getString("VestAreaId", "");
		String ProductNo = preferences.getString("ProductNo", "");
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo",UserNo);
		bundle.add("vestAreaId", VestAreaId);
		bundle.add("productNo", ProductNo);
		bundle.add("acttype", "4");
		bundle.add("systemType", "Android");
		String rlt =hollyphone.request(this,url,bundle,"GET",null);
		return rlt;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		// getItemAtPosition goes through the adapter's getItem, so this reads the activity's own
		// id; the row position is also passed, as index.
		bundle.putString("actId", ((NewActivityInfo) l.getItemAtPosition(position)).getId());
		bundle.putString("index", String.valueOf(position));
		bundle.putString("from", "MainList");
		i.putExtras(bundle);
		i.setClass(this, NewActivityDetail.class);
		startActivity(i);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen; for example, first 3 plus visible 5 equals total 8.
		// The footer counts in totalItemCount while it is attached.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (totalCount > actInfos.size()) {
				if (mThread == null || !mThread.isAlive()) {
					mThread = new Thread(loadRecords);
					mThread.start();
				}
			}
		}
	}
}
