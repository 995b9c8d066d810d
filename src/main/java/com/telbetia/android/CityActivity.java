package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telbetia.android.resource.City;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.net.Hollyphone;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker. A header row shows the located address, and rows list cities from the local
 * database. The chosen address goes back to the caller as the "address" extra with RESULT_OK.
 */
public class CityActivity extends Activity {
	EfficientAdapter adapter;
	private LocationClient mLocationClient = null;
	private LocationClientOption option;
	double latitude = 0.0;
	double longitude = 0.0;
	private String addr = "";
	private ListView listView = null;
	/**
	 * LOADSUCCESS and SHOW share the value 11. locHandler treats every code other than SHOW, such
	 * as LOADFAIL, as a failed location.
	 */
	private final int LOADSUCCESS = 11;
	private final int LOADFAIL = 22;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	List<City> cityList = new ArrayList<City>();
	private final int SHOW = 11;
	private TextView locaAddress = null;
	private View processView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list_layout);
		processView = findViewById(R.id.process);
		listView = (ListView) super.findViewById(R.id.media_list);

		// The adapter exists before any data loads. cityList stays empty until loadCities
		// finishes, and the list gets the adapter only when mHandler receives SHOW.
		adapter = new EfficientAdapter(this);
		// 初始化定位地址的列表头
		LayoutInflater headerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headView = headerInflater.inflate(R.layout.city_head_layout, null,
				false);
		locaAddress = (TextView) headView.findViewById(R.id.list_item_con);
		TextView titleLabel = (TextView) headView
				.findViewById(R.id.list_item_title);
		titleLabel.setText("您当前所在的地址是：");
		locaAddress.setText("正在获取地址...");
		// The header is added here, before setAdapter runs in mHandler, which older ListView
		// versions require.
		listView.addHeaderView(headView);
		listView.setOnItemClickListener(new myItemClickListener());
		headView.setOnClickListener(new locOnclickListener());
		// 初始化定位
		option = new LocationClientOption();
		// The client is created here, but its options and listener are set on the LocationWork
		// thread before start().
		mLocationClient = new LocationClient(this); // 声明LocationClient类
		Thread locThread = new Thread(new LocationWork());
		locThread.start();
		// 获取城市信息
		Thread thread = new Thread(loadCities);
		thread.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置暂停时调用的方法
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the periodic location requests started with a 5000 ms scan span.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将选择的地址继续返回给调用者
		if ((data != null) & (resultCode == RESULT_OK)
				& (requestCode == R.layout.network_complaints)) {
			Intent intent = new Intent();
			intent.putExtra("address", data.getStringExtra("address"));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 监听Back键按下事件，按下时关闭当前界面，并继续交给父类处理。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == SHOW) {
				// cityList was replaced on the loader thread before SHOW was sent. Binding it here
				// keeps list updates on the main thread.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				processView.setVisibility(View.GONE);

			}
		}
	};

	Handler locHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == SHOW) {
				Bundle bundle = msg.getData();
				addr = bundle.getString("addr");
				// addr is refreshed on every location callback, so the header shows the latest
				// result.
				locaAddress.setText(addr + "\r\n" + "(点击快速填写)");
			} else {
				locaAddress.setText("暂时无法获取你所在的地址");
			}
		}
	};

	private Runnable loadCities = new Runnable() {
		@Override
		public void run() {
			DBAdapter dbAdapter = new DBAdapter(CityActivity.this);
			dbAdapter.open();
			// Replaces the list object rather than filling it. The adapter reads cityList on each
			// call, so it sees the new list.
			cityList = dbAdapter.queryCities();
			dbAdapter.close();
			// 城市数据加载完成，通知UI绘图
			Message message = new Message();
			message.what = SHOW;
			mHandler.sendMessage(message);
		}
	};

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of items in the list is the number of loaded cities.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return cityList.size();
		}

		/**
		 * Returns the city at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return cityList.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// Row ids are positions, so they change if the list order changes.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				// Passing parent with attachToRoot false keeps the row's layout params without
				// adding it to the list.
				convertView = mInflater.inflate(R.layout.city_ist_item, parent,
						false);

				// Creates a ViewHolder and stores a reference to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				holder.con = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.con.setText(cityList.get(position).getCityName());

			convertView.setTag(holder);

			return convertView;
		}
	}

	/**
	 * ListView详细界面
	 */
	public class ViewHolder {
		/** List项内容 */
		TextView con;

	}

	/** ListView点击事件 */
	private class myItemClickListener implements OnItemClickListener {
		/**
		 * ListView被点击的时候调用
		 * 
		 * 
		 * 1. parent：The AdapterView where the click happened (ListView指代
		 * adapterview)
		 * 
		 * 2. view：The view within the AdapterView that was clicked (This will be
		 * a view provided by the adapter) (行指代 view)
		 * 
		 * 3. position：The position of the view in the adapter
		 * 
		 * 4. id：The row id of the item that was clicked
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 列表有一个头部，位置需减1
			City city = cityList.get(position - 1);


			Intent it = new Intent(CityActivity.this, AreaActivity.class);
			it.putExtra("cityid", city.getCityID()
					.toString());
			it.putExtra("cityname", city.getCityName().toString());
			// Cities with an id below 14 go to AreaActivity with id and name. Others go straight
			// to SettingAdress with the city name as "area".
			if (city.getCityID() < 14) {
				startActivityForResult(it, R.layout.network_complaints);
			} else {
				Intent intent = new Intent(CityActivity.this,
						SettingAdress.class);
				intent.putExtra("area", city.getCityName().toString());
				startActivityForResult(intent, R.layout.network_complaints);
			}

		}

	}

	/**
	 * 点击定位地址，将其返回给调用者
	 */
	private class locOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// If no location has arrived yet, addr is still "" and an empty address is returned.
			Intent intent = new Intent();
			intent.putExtra("address", addr);
			// 数据是使用Intent返回
			// 设置返回数据
			setResult(RESULT_OK, intent);
			// 关闭Activity
			finish();

		}

	}

	private View headView = null;

	private class LocationWork implements Runnable {

		@Override
		public void run() {
			// 定位初始化
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setAddrType("all"); // 返回详细地址
			option.setPriority(2); // 设置网络优先定位
			option.setProdName("hollyphone-hb10010");// 设置产品名
			// With a scan span set, the listener is called repeatedly and the header text updates
			// each time.
			option.setScanSpan(5000); // 每5000毫秒定位一次

			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceivePoi(BDLocation location) {

				}

				@Override
				public void onReceiveLocation(BDLocation location) {

					Message msg = new Message();
					if (location != null) {
						// Only a network-type fix with a non-empty address is shown. Other fixes
						// show the failure text, and a null location sends nothing.
						if (location.getLocType() == BDLocation.TypeNetWorkLocation
								&& !location.getAddrStr().equals("")) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
							addr = location.getAddrStr();
							Bundle bundle = new Bundle();
							bundle.putString("addr", addr);
							msg.setData(bundle);
							msg.what = SHOW;
							locHandler.sendMessage(msg);

						} else {
							msg.what = LOADFAIL;
							locHandler.sendMessage(msg);
						}

					}

				}

			});
			mLocationClient.start();

		}

	}

}
