/*
 * Shows the user's value-added services as a paged gallery of up to four promoted entries above a
 * list grouped under header rows. On each resume with no data loaded, a background thread requests
 * the service list for the user's mobile number, parses the JSON into ZengZhiInfo objects and
 * posts the result to mHandler. On the main thread, mHandler stores and sorts the list, fills the
 * promoted subset and rebuilds the list adapter. Both adapters read the activity's
 * mZengZhiInfoList and mZengZhiPromoteList directly, so those fields must only change on the main
 * thread. Taps route through doAction, which opens one of three screens.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.android.resource.ZengZhiInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.FlowIndicator;
import com.telbetia.phone.ui.widget.MGallery;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;
import com.telbetia.phone.util.ImgCache.ImageWorkLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ZengZhiBusinessActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	
	private View mProgressView;
	private View mEmptyView;
	
	private final static String TAG = "ZengZhiBusinessDetails";
	
	/**
	 * Codes the worker thread posts to mHandler; the worker also uses 9000 for transport or
	 * parsing failures and 6001 for a server error carrying its message text.
	 */
	private final static int MSG_REQUEST_ZENGZHI_SUCESS = 0;
	private final static int MSG_REQUEST_ZENGZHI_FAILED = 1;
	/**
	 * Caps how many promoted entries the gallery and its page indicator show.
	 */
	private final static int MAX_PROMOTE_SIZE = 4;
	
	private Thread mZengZhiThread;
	/**
	 * Stays null until the first success response that contains entries; startZengZhiTask treats
	 * null or empty as "not loaded yet".
	 */
	private List<ZengZhiInfo> mZengZhiInfoList;
	/**
	 * Created lazily the first time a promoted entry is found; GalleryAdapter reports a count of 0
	 * while it is null.
	 */
	private List<ZengZhiInfo> mZengZhiPromoteList;
	
	private MGallery mGallery;
	private GalleryAdapter mGalleryAdapter;
	private FlowIndicator mMyView;
	private TextView adsTitle;
	/**
	 * Application-wide map; a user record stored under "UserInfo" supplies the mobile number that
	 * getData sends.
	 */
	private Map<String, Object> mCache;
	
	private UserVipInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zengzhi_main);
		((TextView)findViewById(R.id.title)).setText(R.string.main_zengzhi);
		
		initViews();
		mCache = ((MyApplication)getApplication()).mCache;
		if (mCache.containsKey("UserInfo")) {
			userInfo = (UserVipInfo) mCache.get("UserInfo");
		}
	}
	
	/**
	 * 界面初始化
	 */
	private void initViews() {
		mGallery = (MGallery)findViewById(R.id.home_gallery);
		setGalleryAdapterAndListener();
		mMyView = (FlowIndicator)findViewById(R.id.home_main_ads);
		adsTitle=(TextView)findViewById(R.id.home_main_titleinads);
		// On first creation the promoted list is still null, so the indicator starts at 0 pages;
		// handleRequestDataSucessful resets it once data arrives.
		mMyView.setCount(mGalleryAdapter .getCount());
		mEmptyView = findViewById(android.R.id.empty);
		mListView = (ListView) findViewById(android.R.id.list);
		mProgressView = findViewById(R.id.process);
	}
	
	/**
	 * Gallery数据适配器和监听器
	 */
	private void setGalleryAdapterAndListener() {
		mGalleryAdapter = new GalleryAdapter(ZengZhiBusinessActivity.this);
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The position check keeps the index inside the promoted list, so the indicator
				// and caption follow the gallery's selection.
				if (mZengZhiInfoList != null && position < mZengZhiPromoteList.size()) {
					mMyView.setSeletion(position);
					adsTitle.setText(mZengZhiPromoteList.get(position).getProductsSketch());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (mZengZhiInfoList != null && position < mZengZhiPromoteList.size()) {
					ZengZhiInfo zengZhiInfo = mZengZhiPromoteList.get(position);
					if (zengZhiInfo != null) {
						// Gallery taps pass false, so they open the detail screen, except for the
						// one special product that doAction sends elsewhere.
						doAction(zengZhiInfo, false);
					}
				}
			}
			
		});
	}
	
	/**
	 * 设置ListView数据适配器和监听器
	 */
	private void setListViewAdapterAndListener() {
		// setUiDisplay(true) made the progress view visible while loading; it is hidden only here,
		// once the list adapter is in place.
		mProgressView.setVisibility(View.GONE);
		mListView.setAdapter(new ZengZhiListAdapter(getApplication()));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> aParent, View view, int aPostion, long aId) {
				// Header rows return null from getItem, but they are disabled through isEnabled,
				// and doAction ignores null anyway.
				ZengZhiInfo zengZhiInfo=(ZengZhiInfo)mListView.getAdapter().getItem(aPostion);
				doAction(zengZhiInfo, false);
				
			}
		});
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	
	private void startZengZhiTask() {
		// Fetches only when nothing is loaded and no fetch is running. After a success, later
		// resumes do not fetch again. After a failure the list is still null, so the next resume
		// retries.
		if ((mZengZhiInfoList == null || mZengZhiInfoList.isEmpty()) && (mZengZhiThread == null || !mZengZhiThread.isAlive())) {
			// While loading, the gallery, progress view and list are shown and the empty view is
			// hidden.
			setUiDisplay(true);
			mZengZhiThread = new Thread(mRequestZengZhiTask);
			mZengZhiThread.start();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		startZengZhiTask();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View aView) {
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so these UI
	 * updates run on the main thread even though the worker sends the messages.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message aMsg) {
			switch (aMsg.what) {
			case MSG_REQUEST_ZENGZHI_SUCESS:
				if (aMsg.obj != null) {
					// A null obj means the server reported success with no entries; the field then
					// keeps its previous value, which is null on a first load.
					mZengZhiInfoList = (List<ZengZhiInfo>) aMsg.obj;
				}
				handleRequestDataSucessful();
				break;
			case MSG_REQUEST_ZENGZHI_FAILED:
			// Failure codes switch to the empty view and show a generic retry toast.
			case 9000:
				setUiDisplay(false);
				Toast.makeText(getApplicationContext(), "请稍后再试!", Toast.LENGTH_SHORT).show();
				break;
			// The worker always puts a non-empty string in obj for this code, either the exception
			// message or a fallback text.
			case 6001:
				setUiDisplay(false);
				Toast.makeText(getApplicationContext(), aMsg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows an exit dialog instead of finishing the activity, and returns true so the
		// default handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			ExitDialog dialog = new ExitDialog(this); 
			dialog.show(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleRequestDataSucessful() {
		setUiDisplay(true);
		
		if (mZengZhiInfoList != null) {
			// Uses ZengZhiInfo's own ordering. The list adapter's header placement assumes entries
			// with the same buy flag are contiguous, so this order affects where the second header
			// appears.
			Collections.sort(mZengZhiInfoList);
		}
		
		// Takes promoted entries in sorted order until four are collected; for example, if sorted
		// entries 1, 3, 5, 6 and 8 are promoted, the gallery gets 1, 3, 5 and 6.
		for (int i = 0; mZengZhiInfoList != null && i < mZengZhiInfoList.size(); i++) {
			if (mZengZhiInfoList.get(i).getIfpromote()) {
				if (mZengZhiPromoteList == null)
					mZengZhiPromoteList = new ArrayList<ZengZhiInfo>();
				
				mZengZhiPromoteList.add(mZengZhiInfoList.get(i));
				
				if (mZengZhiPromoteList.size() >= MAX_PROMOTE_SIZE)
					break;
			}
		}
		
		// Only a non-empty promoted list keeps the gallery visible; selecting 0 resets the caption
		// and indicator to the first page.
		if (mZengZhiPromoteList != null && !mZengZhiPromoteList.isEmpty()) {
			if (mGalleryAdapter != null) {
				mGalleryAdapter.notifyDataSetChanged();
				mGallery.setSelection(0);
			} else {
				setGalleryAdapterAndListener();
				mGallery.setSelection(0);
			}
		} else {
			showGallery(false);
		}
		// Keeps the page indicator in step with the gallery's current count.
		mMyView.setCount(mGalleryAdapter.getCount());
		setListViewAdapterAndListener();
		
	}
	
	/**
	 * true shows the gallery, progress and list and hides the empty view; false does the reverse.
	 */
	private void setUiDisplay(boolean sucess) {
		showGallery(sucess);
		mProgressView.setVisibility(sucess ? View.VISIBLE : View.GONE);
		mListView.setVisibility(sucess ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(sucess ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * When the gallery has a parent, the whole parent container is hidden or shown instead of just
	 * the gallery.
	 */
	private void showGallery(boolean visiable) {
		if (mGallery.getParent() != null) {
			((ViewGroup)mGallery.getParent()).setVisibility(visiable ? View.VISIBLE : View.GONE);
		} else {
			mGallery.setVisibility(visiable ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 根据产品信息进行产品订购业务
	 */
	private void doAction(ZengZhiInfo zengZhiInfo, boolean isOrderAction) {
		// The hard-coded product id, when already bought, always opens Xuanling1Activity.
		// Otherwise only the list row's action button, which passes true, on a bought entry opens
		// the web page at its service URL. Every other tap opens the detail screen.
		if (zengZhiInfo != null) {
			if(zengZhiInfo.getSpProductid().equals("106553508") && zengZhiInfo.getIfBuy()){
				Intent enter = new Intent(ZengZhiBusinessActivity.this, Xuanling1Activity.class);
				enter.putExtra("extra_zengzhi", zengZhiInfo);
				startActivity(enter);
			}else{
				if (isOrderAction && zengZhiInfo.getIfBuy()) {
					//开始
					MobclickAgent.onEvent(ZengZhiBusinessActivity.this, "zengzhi_start", zengZhiInfo.getProductsName());
					Intent enter = new Intent(ZengZhiBusinessActivity.this, ZengZhiWebActivity.class);
					enter.putExtra("url", zengZhiInfo.getServiceUrl());
					startActivity(enter);
				} else {//进入详情界面
					Intent enter = new Intent(ZengZhiBusinessActivity.this, ZengZhiBusinessDetailsActivity.class);
					enter.putExtra("extra_zengzhi", zengZhiInfo);
					startActivity(enter);
				}
			}
		}
	}
	
	/**
	 * GalleryAdapter
	 */
	public class GalleryAdapter extends BaseAdapter{
		/**
		 * Gallery pages come from mZengZhiPromoteList; each item is a full-width image one fifth
		 * of the screen height, and getItem returns the image URL rather than the entry.
		 */
		Context mContext;
		private ImageWorkLoader imageWorker;
	    public GalleryAdapter(Context c) {
	    	mContext = c;
	    	// The loader is sized to the same width and height that getView gives each page.
	    	imageWorker = new ImageResizLoader(c, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight()/5);
	    	imageWorker.setLoadingImage(R.drawable.media_center_default);
	    }
	    
		@Override
		public int getCount() {
			return mZengZhiPromoteList == null ? 0 : mZengZhiPromoteList.size();
		}
		@Override
		public String getItem(int arg0) {
			return mZengZhiPromoteList.get(arg0).getPromoteImages();
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(mContext);
		    	int width = ZengZhiBusinessActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		    	int hight = ZengZhiBusinessActivity.this.getWindowManager().getDefaultDisplay().getHeight()/5;
		        imageView.setLayoutParams(new Gallery.LayoutParams(width, hight));
		        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        viewHolder.img = imageView;
		        view = imageView;
		        view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			String imageUrl  = this.getItem(position);
			viewHolder.img.setTag(imageUrl);
			imageWorker.loadImage(imageUrl, viewHolder.img);
	        return view;
		}
		
		void setExitTasksEarly(boolean exitTasksEarly) {
			imageWorker.setExitTasksEarly(exitTasksEarly);
		}
	}
	
	/**
	 * ListView ViewHolder
	 */
	public static class ViewHolder {
		/**
		 * Shared by both adapters: the gallery fills only img, while list rows use newViewHolder
		 * to look up all five views from the row layout.
		 */
		ImageView img;
		View image_arrow;		
		TextView title;
		TextView tvNum;
		TextView btnAction;
		
		private ViewHolder() {
		}
		
		public static ViewHolder newViewHolder(View view){
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.img =(ImageView) view.findViewById(R.id.image_zengzhi_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.tv_zengzhi_name);
			viewHolder.tvNum = (TextView) view.findViewById(R.id.tv_zengzhi_used_count);
			viewHolder.btnAction = (TextView) view.findViewById(R.id.btn_zengzhi_action);
			viewHolder.image_arrow=view.findViewById(R.id.image_arrow);
			return viewHolder;
		}
		 
	}
	
	/**
	 * 增值服务ListViewAdapter
	 */
	public class ZengZhiListAdapter extends BaseAdapter {
		/**
		 * Lists every entry under header rows. With any bought entry, row 0 is the "my services"
		 * header, then the bought entries, then a "more" header, then the rest. With none bought,
		 * row 0 is the "more" header followed by all entries.
		 */
		Context mContext;
		private ImageWorkLoader imageWorker;
		private final int ITEM_TYPE_CATEGORY = 0;
		private final int ITEM_TYPE_ITEM = 1;
		
		/**
		 * Returned as the view type count, matching the two types, header and item.
		 */
		private final int EXTRA_CATEGORY_ITEM = 2;
		// 位置0为 "已订购增值业务"
		// 位置1为 "未订购增值业务"
		private final int[] categoryPositions = { 0, Integer.MAX_VALUE };
		
		public ZengZhiListAdapter(Context c) {
			mContext = c;
			imageWorker = new ImageResizLoader(c, mContext. getResources().getDimensionPixelSize(R.dimen.zengzhi_thumbnail_width), mContext. getResources().getDimensionPixelSize(R.dimen.zengzhi_thumbnail_width));
			imageWorker.setLoadingImage(R.drawable.miandarao);
		}
		
		/**
		 * Disabling header rows keeps them from being clicked or selected.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) == ITEM_TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			return EXTRA_CATEGORY_ITEM;
		}

		@Override
		public int getItemViewType(int pos) {
			return isCategory(pos) ? ITEM_TYPE_CATEGORY : ITEM_TYPE_ITEM;
		}

		/**
		 * Adds one header row, or two when anything is bought; for example, 5 entries with 2
		 * bought gives 7 rows.
		 */
		@Override
		public int getCount() {
			int extra = 1;
			if (hasBuyZengZhi())
				extra = 2;
			
			return mZengZhiInfoList == null  ? 0 : mZengZhiInfoList.size() + extra;
		}

		@Override
		public ZengZhiInfo getItem(int position) {
			if (isCategory(position))
				return null;
			
			if (hasBuyZengZhi()) {
				// isCategory, called first, has just refreshed categoryPositions. Rows before the
				// second header skip one header, later rows skip two. Example: entries B,B,U,U,U
				// put the second header at row 3, so row 4 maps to entry 2.
				int abspos = position < categoryPositions[1] ? position - 1 : position - 2;
				if (abspos < mZengZhiInfoList.size())
					return mZengZhiInfoList.get(abspos);
			} else {
				// With no bought entries the only header is row 0, so row n maps to entry n-1.
				return mZengZhiInfoList.get(position - 1);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Recomputes the header positions on every call, so it always reflects the current list.
		 */
		private boolean isCategory(int position) {
			ensureCategoryLocation();
			
			if (hasBuyZengZhi()) {
				for (int i = 0; i < categoryPositions.length; i++) {
					if (position == categoryPositions[i]) {
						return true;
					}
				}
				// 没有被查询到, 判断是否该位置的item为最后一个
				if (categoryPositions[1] == Integer.MAX_VALUE) {
					// If no bought/unbought boundary was found, meaning every entry is bought, the
					// last row is the "more" header; for example, 3 bought entries give 5 rows
					// with headers at rows 0 and 4.
					return position == getCount() - 1;
				}
				return false;
			} else {
				return position == 0;
			}
			
		}
		
		/**
		 * Finds where the buy flag changes and places the second header one row past that index to
		 * allow for the header at row 0.
		 */
		private void ensureCategoryLocation() {
			// 位置0肯定为category
			categoryPositions[0] = 0;
			
			int N = mZengZhiInfoList.size();
			if (!hasBuyZengZhi()) {
				categoryPositions[1] = 1;
				return;
			}
			// If the flag changes more than once, the last change wins, so the layout expects
			// bought entries to form one run at the start.
			for (int i = 1; i < N; i++) {
				boolean buy1 = mZengZhiInfoList.get(i - 1).getIfBuy();
				boolean buy2 = mZengZhiInfoList.get(i).getIfBuy();
				if(buy1 != buy2) {
					categoryPositions[1] = i + 1;
				}
			}
		}
		
		/**
		 * Scans the whole list on each call, and it is called several times per row bind; a null
		 * list counts as none bought.
		 */
		private boolean hasBuyZengZhi() {
			if (mZengZhiInfoList != null) {
				for (int i = 0; i < mZengZhiInfoList.size(); i++) {
					boolean buy = mZengZhiInfoList.get(i).getIfBuy();
					if (buy)
						return true;
				}
			} else {
				return false;
			}
			
			return false;
		}
		
		private boolean isFirstCategory(int positon) {
			return positon == categoryPositions[0];
		}



		/**
		 * Header rows reuse the inflated layout as a single TextView; item rows go through a
		 * ViewHolder kept in the view's tag.
		 */
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			int type = getItemViewType(position);
			switch (type) {
			case ITEM_TYPE_CATEGORY:
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.zengzhi_first_ul, null);
				}
				TextView tvDesc = (TextView)view;
				if (hasBuyZengZhi()) {
					// 如果有已订购的增值业务
					if (isFirstCategory(position)) {
						// 显示一个"已订购"
						tvDesc.setText(R.string.zengzhi_yewu_my);
						if (!hasBuyZengZhi()) {
							tvDesc.setVisibility(View.GONE);
						} else {
							tvDesc.setVisibility(View.VISIBLE);
						}
					} else {
						// 显示一个"更多业务"
						tvDesc.setText(R.string.zengzhi_yewu_more);
						tvDesc.setVisibility(View.VISIBLE);
					}
				} else {
					// 没有已订购的增值业务
					tvDesc.setText(R.string.zengzhi_yewu_more);
					tvDesc.setVisibility(View.VISIBLE);
				}
				break;
			case ITEM_TYPE_ITEM:
				ViewHolder viewHolder;
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.zengzhi_records_item, null);
					viewHolder = ViewHolder.newViewHolder(view);
					// The listener is attached once per created row and reads the row index from
					// the button tag, which is rewritten on every bind, so recycled rows act on
					// their current entry.
					viewHolder.btnAction.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position = (Integer)v.getTag();
							Log.v("hunter", "OnClickListener position" + position);
							if (getItem(position) != null) {
								ZengZhiInfo zengZhiInfo = getItem(position);
								doAction(zengZhiInfo, true);
							}
						}
					});
					view.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) view.getTag();
				}
				if (getItem(position) != null) {
					ZengZhiInfo zengZhiInfo = getItem(position);
					viewHolder.title.setText(zengZhiInfo.getProductsName());
					viewHolder.tvNum.setText(zengZhiInfo.getProductsSketch());
					// The label depends on whether the entry is bought, but the button is shown
					// only for bought entries; unbought rows show an arrow instead.
					viewHolder.btnAction.setText(zengZhiInfo.getIfBuy() ? R.string.zengzhi_yewu_start  : R.string.zengzhi_yewu_book);
					if(zengZhiInfo.getIfBuy()){
						viewHolder.btnAction.setVisibility(View.VISIBLE);
						viewHolder.image_arrow.setVisibility(View.INVISIBLE);
						
					}else{
						viewHolder.btnAction.setVisibility(View.INVISIBLE);
						viewHolder.image_arrow.setVisibility(View.VISIBLE);
					}
				}
				// Tagging must happen on every bind, including recycled views, or the button would
				// act on a stale row.
				viewHolder.btnAction.setTag(position);
				ZengZhiInfo zengZhiInfo = getItem(position);
				if (zengZhiInfo != null) {
					String imageUrl = zengZhiInfo.getProductsThumbnail();
					imageWorker.loadImage(imageUrl, viewHolder.img);
				}
				
				break;
			default:
				break;
			}
			return view;
		}
		
		void setExitTasksEarly(boolean exitTasksEarly) {
	        imageWorker.setExitTasksEarly(exitTasksEarly);
	    }
	}
	
	/**
	 * Runs on its own thread. It fetches the raw response, reads the "success" flag and maps each
	 * object in returnDTO.vasInfoList to a ZengZhiInfo. Each outcome becomes exactly one message
	 * to mHandler.
	 */
	private Runnable mRequestZengZhiTask = new Runnable() {
		@Override
		public void run() {
			try {
				Message msg = new Message();
				String huaFeiResult = getData();
				Log.v("hunter", "huaFeiResult" + huaFeiResult);
				boolean result = JSON.parseObject(huaFeiResult).getBoolean("success");
				if (result) {
					// A missing or empty array still reports success, with obj left null.
					JSONArray jsonArray = JSON.parseObject(huaFeiResult).getJSONObject("returnDTO").getJSONArray("vasInfoList");
					if (jsonArray != null && !jsonArray.isEmpty()) {
						List<ZengZhiInfo> infoList = new ArrayList<ZengZhiInfo>();
						
						for (int i = 0; i < jsonArray.size(); i++) {
							ZengZhiInfo temp = JSON.toJavaObject(jsonArray.getJSONObject(i), ZengZhiInfo.class);
							infoList.add(temp);
						}
						msg.obj = infoList;
					}
					msg.what = MSG_REQUEST_ZENGZHI_SUCESS;
				} else {
					// A false success flag is reported without any entries.
					msg.what = MSG_REQUEST_ZENGZHI_FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			} catch (HollyphoneException e) {
				// Server-side failures carry their message for the toast, or a fixed fallback text
				// when the message is empty.
				Message msg = new Message();
				msg.what = 6001;
				msg.obj = TextUtils.isEmpty(e.getMessage())? "服务器内部错误" : e.getMessage();
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}
		
	};
	
	
	/**
	 * Builds the service-list request with the user's mobile number and returns the raw response
	 * body from a GET through the shared Hollyphone client.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "vasInfo/searchVasInfo";
		HollyphoneParameters params = new HollyphoneParameters();
		SharedPreferences sharedPreferences_bal = getSharedPreferences(Login.LOGIN_INFO, 0);
		// Falls back to an empty string when no login number has been stored.
		String UserNo_bal = sharedPreferences_bal.getString("UserNo", "");
		String mobileNo_bal = UserNo_bal;
		// A non-empty mobile number from the cached user record takes precedence over the stored
		// login number.
		if (userInfo != null) {
		if(userInfo.getMobileTeleNo().equals("")) {
			mobileNo_bal = UserNo_bal;
		} else {
			mobileNo_bal = userInfo.getMobileTeleNo();
		}
		}
		params.add("user_mobile", mobileNo_bal);
		String rlt = Hollyphone.getInstance().request(ZengZhiBusinessActivity.this, url, params, "GET", null);
		return rlt;
	}
	
}
