/*
 * Lists VIP partner businesses near the user, page by page, sorted by distance. A background
 * thread sets up the location client, and the first usable fix stores the city and coordinates
 * and, through locHandler, starts LoadListThread for page 1. That thread requests a page, merges
 * it with the rows already shown, sorts them and posts the full list to mHandler. mHandler swaps
 * the list into shops and refreshes EfficientAdapter. Scrolling to the footer loads the next page
 * while the server total exceeds the rows held, and tapping a row opens VIPCompanyDetails with its
 * fields.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telbetia.android.resource.VIPSpecialBusinessInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class VipNearbyActivity extends ListActivity {
	
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private LocationClient mLocationClient = null;
	private LocationClientOption option;
	ImageView localtionimg;
	/**
	 * Written by the location listener and read by LoadListThread; both stay 0 until a fix is
	 * accepted.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Empty until a fix arrives; getData narrows it to an entry of areaList before sending it.
	 */
	private String city = "";
	private final int LOCSUCCESS = 11;
	private final int LOCFAIL = 22;
	private LinearLayout loadingLayout;
	private ListView mainList;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	private ProgressBar progressBar;
	/**
	 * Rows are replaced on the main thread from pages built by LoadListThread, and read by the adapter. Vector
	 * synchronizes each single call.
	 */
	List<VIPSpecialBusinessInfo> shops = new Vector<VIPSpecialBusinessInfo>();
	private Thread mLoadListThread = null;
	private View process;
	private final int SHOW = 1;
	private final int SUCCESS = 2;
	private final int FAILED = 3;
	private final int LOADFAILED = 4;
	/**
	 * Next page to request: it starts at 1, and LoadListThread advances it when the server reports
	 * more rows than are loaded.
	 */
	private int mCurrentPage = 1;
	/**
	 * Server row total from the last successful page; while it is 0, onScroll requests no further
	 * page.
	 */
	int totalCount = 0;
	TextView status;
	EfficientAdapter adapter;
	String imgurl;
	/**
	 * Set by LoadListThread before it posts LOADFAILED, then shown as a toast on the main thread.
	 */
	private String errorString = "";
	private ArrayList<String> areaList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_rewardpoints_publiclist);
		// getData iterates areaList, so the starting intent must supply the "citys" list.
		areaList = getIntent().getStringArrayListExtra("citys");
		((TextView) findViewById(R.id.title)).setText(R.string.title_vipnearby);
		((LinearLayout) findViewById(R.id.listtitle)).setVisibility(View.GONE);
		process = findViewById(R.id.progress);
		mainList = getListView();
		mainList.setItemsCanFocus(false);
		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);
		// init adds the loading footer before the list is first drawn.
		init();
		mLocationClient = new LocationClient(this);
		option = new LocationClientOption();
		// Location setup runs off the main thread, and its results come back through locHandler.
		Thread locThread = new Thread(new LocationWork());
		locThread.start();
	}

	/**
	 * 获取定位信息
	 */
	private class LocationWork implements Runnable{

		@Override
		public void run() {
			option.setCoorType("bd09ll");// 设置坐标类型
			option.setPriority(2);
			option.setAddrType("all");
			option.setProdName("hollyphone-hb10010");
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceivePoi(BDLocation location) {
				}
				@Override
				public void onReceiveLocation(BDLocation location) {
						Message msg=new Message();
						if (location != null) {
							// Only a location of type 161 with a non-empty address counts; any
							// other type or an empty address posts LOCFAIL, and a null location
							// posts nothing.
							if(location.getLocType()==161&&!location.getAddrStr().equals("")){
						      longitude = location.getLongitude();
						      latitude = location.getLatitude();
						      location.getAddrStr();
						      city = location.getCity();
						      Bundle mBundle=new Bundle();
						      mBundle.putString("city", city);
						      mBundle.putDouble("longitude", longitude);
						      mBundle.putDouble("latitude", latitude);
						      msg.what=LOCSUCCESS;
						      msg.setData(mBundle);
						      locHandler.sendMessage(msg);
							}
							else {
									msg.what=LOCFAIL;
								    locHandler.sendMessage(msg);
							}
						}
						}
				});
			mLocationClient.start();
		}
	}
	

	/**
	 * Runs on the main thread, so it may touch views; a page 1 load starts only when no load
	 * thread is alive, so repeated fixes do not run loads in parallel.
	 */
	Handler locHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCSUCCESS:
				process.setVisibility(View.VISIBLE);			
				if (mLoadListThread == null || !mLoadListThread.isAlive()) {
					mLoadListThread = new LoadListThread(1);
					mLoadListThread.start();
				}
				break;
			case LOCFAIL:
				process.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	private class LoadListThread extends Thread {
		private int mPage = 1;

		private LoadListThread(int page) {
			mPage = page;
		}

		public void run() {
			try {
				// Page 1 starts from an empty list, so a reload replaces the rows instead of appending
				// to them.
				List<VIPSpecialBusinessInfo> rows = new ArrayList<VIPSpecialBusinessInfo>();
				// Later pages start from a copy of the rows already shown, and the new page is
				// appended to that copy.
				if(mPage!=1){
					rows.addAll(VipNearbyActivity.this.shops);
				}
	            String result = getData(city, longitude, latitude, mPage);
	            String success = JSON.parseObject(result).getString("success");
				if (success.equals("true")) {
		            JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("unionCompanyList");
					totalCount = JSON.parseObject(result).getIntValue("totalCount");
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						VIPSpecialBusinessInfo mInfo = (VIPSpecialBusinessInfo) JSON
								.toJavaObject(object, VIPSpecialBusinessInfo.class);
						rows.add(mInfo);
					}
					// 按距离插入排序
					for(int i = 1;i < rows.size();i++){
						int flag = i;
						int iValue = Integer.parseInt(rows.get(i).getDistance());
						VIPSpecialBusinessInfo temp = rows.get(i);
						int marker = Integer.parseInt(rows.get(flag-1).getDistance());
						while((flag>0)&&(marker>iValue)){
							rows.set(flag, rows.get(flag-1));
							flag--;
							rows.set(flag, temp);
							if (flag > 0) {
								marker = Integer.parseInt(rows.get(flag-1).getDistance());
							}
						}
						}
					// With totalCount 45 and 20 rows per page, page 1 leaves 20 rows and
					// mCurrentPage becomes 2, and page 2 makes it 3. After page 3 there are 45
					// rows, so it stays at 3.
					if (totalCount > rows.size()) {
						mCurrentPage += 1;
					}
					Message msg = new Message();
					msg.what = SHOW;
					// The merged list goes to the main thread as a whole, and shops is changed
					// only there.
					msg.obj = rows;
					mHandler.sendMessage(msg);
					return;
				}else{
				    Message msg=new Message();
				    // The server errorString is split on ';' and its second part becomes the toast
				    // text.
				    String[] temp=JSON.parseObject(result).getString("errorString").split(";");
				    errorString=temp[1];
				    msg.what=LOADFAILED;
    		     	mHandler.sendMessage(msg);
				}
			} catch (HollyphoneException e) {
				// Status 6001 carries the exception message to a toast; every other failure posts
				// 9000, and mHandler's default branch only hides the progress view for it.
				if(e.getStatusCode() == 6001){
					Message msg=new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					mHandler.sendMessage(msg);
				}
				else{
					Message msg = new Message();
					msg.what = 9000;
					mHandler.sendMessage(msg);
				}
				e.printStackTrace();				
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}

		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				try {
					// Replacing instead of appending works because the posted list already
					// contains every earlier row.
					shops.clear();
					shops.addAll((List<VIPSpecialBusinessInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					// Once the loaded count equals the server total, the footer is removed so no
					// further page shows as loading.
					if (totalCount == shops.size()) {
						mainList.removeFooterView(loadingLayout);
					}
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			case LOADFAILED:
				process.setVisibility(View.GONE);
				Toast t = Toast.makeText(VipNearbyActivity.this,
						errorString, Toast.LENGTH_LONG);
				t.show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				Toast.makeText(VipNearbyActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
				.show();
				break;
			default:
				process.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	
	/**
	 * Builds a GET request for one page of 20 businesses near the given coordinates and returns
	 * the raw response text.
	 */
	private String getData(String city,Double longitude, Double latitude,int page)	throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER() + "vipUnionCompany/searchNearUnionCompany";	
		String mCity = city;
			// The located city is replaced by an areaList entry it contains, and later checks run
			// against that entry. For the city "AB" and the entries "A" then "AB", mCity becomes
			// "A", and "A" does not contain "AB", so "A" is sent. If no entry matches, the city is
			// sent unchanged.
			for(int i = 0;i< areaList.size();i++){
				String a = areaList.get(i);
				if(mCity.contains(a)){
					mCity = a;
				}
			}
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("unionCity", mCity);
		bundle.add("union_longitude",longitude.toString());
		bundle.add("union_latitude", latitude.toString());
        bundle.add("numPerPage", "20");
        bundle.add("pageNum", String.valueOf(page));
        String rlt=Hollyphone.getInstance().request(this, url, bundle, "GET",null);
		return rlt;
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in=new Intent();
        // A position with no item gives null, and the click then ends without opening anything.
        VIPSpecialBusinessInfo tmp = (VIPSpecialBusinessInfo) l.getItemAtPosition(position);
		if (tmp == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("unionCity", tmp.getUnionCity());
		bundle.putString("serviceContent", tmp.getServiceContent());
		bundle.putString("unionType", tmp.getUnionType());
        bundle.putString("unionCompany", ((VIPSpecialBusinessInfo) l.getItemAtPosition(position)).getUnionCompany());
		bundle.putString("unionAddress", tmp.getUnionAddress());
		bundle.putString("unionMobileNo", tmp.getUnionMobileNo());
		bundle.putString("unionLongitude", tmp.getUnionLongitude());
		bundle.putString("unionLatitude", tmp.getUnionLatitude());
		in.putExtras(bundle);
        in.setClass(VipNearbyActivity.this, VIPCompanyDetails.class);
        startActivity(in);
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
	public void onDestroy() {
		// Location updates are stopped only when the client was started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * Builds the footer row with a spinner and loading text; it stays at the end of the list until
	 * mHandler removes it after the last page.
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

		mainList.addFooterView(loadingLayout);
		mainList.setAdapter(adapter);
		mainList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The next page is requested when the last row, footer included, is visible and
				// the server total is larger than the loaded count, and no loaded page waits in SHOW.
				if (firstVisibleItem + visibleItemCount == totalItemCount
						&& totalCount > shops.size()) {
					// A queued SHOW means shops still lacks the latest page, so a thread started
					// now would copy shops without that page and the list it posts would drop
					// those rows.
					if ((mLoadListThread == null || !mLoadListThread.isAlive()) && !mHandler.hasMessages(SHOW)) {
						// mCurrentPage was already advanced by the previous load, so this requests
						// the following page.
						mLoadListThread = new LoadListThread(mCurrentPage);
						mLoadListThread.start();
					}
				}
			}
		});
	}

	public class ViewHolder {
		TextView titleName;
		TextView titleAddress;
		TextView titleDis;
		protected Object mTag;
		public void setTag(Object tag) {
			mTag = tag;
		}
	}

	/**
	 * Reads shops directly, so it is notified only after mHandler has changed shops on the main
	 * thread.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return shops.size();
		}

		public Object getItem(int position) {
			return shops.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vip_nearby_list_item, parent,
						false);
				// Creates a ViewHolder and store references to the three children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView
						.findViewById(R.id.vip_nearby_listitem_name);
				holder.titleAddress = (TextView) convertView
						.findViewById(R.id.vip_nearby_listitem_address);
				holder.titleDis = (TextView) convertView
						.findViewById(R.id.vip_nearby_listitem_distance);
				convertView.setTag(holder);
		} else {
				holder = (ViewHolder) convertView.getTag();
			 }
				holder.titleName.setText(shops.get(position).getUnionCompany());			
				holder.titleAddress.setText(shops.get(position).getUnionAddress());	
				// The distance is the server string with "m" appended.
				holder.titleDis.setText(shops.get(position).getDistance()+"m");
              convertView.setTag(holder);
			return convertView;
		}
	}
}
