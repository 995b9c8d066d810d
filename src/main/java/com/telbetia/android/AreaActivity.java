/*
 * Lists the areas of one city, read from the local database on a background thread, and passes the
 * chosen area on to an address screen whose result is handed back to this screen's caller.
 * onCreate reads the "cityid" and "cityname" extras and starts loadAreas, which replaces areaList
 * and sends SHOW. The handler then attaches the adapter and hides the progress view. A tap starts
 * SettingAdress for a result, and onActivityResult relays its "address" extra with RESULT_OK and
 * finishes.
 */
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetia.android.resource.Area;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.net.Hollyphone;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends Activity {

	private ListView listView = null;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	List<Area> areaList = new ArrayList<Area>();
	private final int SHOW = 11;
	private View processView = null;
	private int cityid = 0;
	private String cityname = "";
	EfficientAdapter adapter;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list_layout);

		processView = findViewById(R.id.process);

		listView = (ListView) super.findViewById(R.id.media_list);
		// Created now but attached only when SHOW arrives, so the list stays empty until the load
		// finishes.
		adapter = new EfficientAdapter(this);	
		listView.setOnItemClickListener(new myItemClickListener());

		// 解析传递过来的参数
		Intent intent = this.getIntent();
		// "cityid" must be a decimal integer string; a missing or non-numeric value throws
		// NumberFormatException.
		cityid = Integer.valueOf(intent.getStringExtra("cityid")).intValue();
		cityname = intent.getStringExtra("cityname");

		Thread thread = new Thread(loadAreas);
		thread.start();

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

	/**
	 * Bound to the UI thread, so it can safely touch the list and the progress view after the
	 * background load.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SHOW) {
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				processView.setVisibility(View.GONE);
			}
		}
	};

	private Runnable loadAreas = new Runnable() {

		public void run() {
			DBAdapter dbAdapter = new DBAdapter(AreaActivity.this);
			dbAdapter.open();
			// Replaces the list reference instead of filling the old list; the adapter reads the
			// areaList field on every call, so it sees the new list.
			areaList = dbAdapter.queryAreas(cityid);
			dbAdapter.close();

			Message message = new Message();
			message.what = SHOW;
			mHandler.sendMessage(message);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each test becomes 0 or 1 and they are ANDed, so the result is nonzero only when data is
		// non-null, the result is RESULT_OK and the request code matches. A cancelled pick gives
		// resultCode 0 and does nothing.
		if (((data == null ? 0 : 1) & ((resultCode == RESULT_OK ? 1 : 0) & (requestCode == R.layout.network_complaints ? 1
				: 0))) != 0) {
			Intent intent = new Intent();
			intent.putExtra("address", data.getStringExtra("address"));
			// -1 is RESULT_OK, the value the caller checks for.
			setResult(-1, intent);
			finish();

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {		
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
			
		/**
		 * The number of items in the list is the number of loaded areas.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return areaList.size();
		}

		public Object getItem(int position) {
			return areaList.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Each row is inflated once and its TextView is kept in the tag, so recycled rows skip
		 * findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.city_ist_item, parent,false);
				holder = new ViewHolder();
				holder.con = (TextView) convertView.findViewById(R.id.city_name);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.con.setText(areaList.get(position).getAreaName());
			convertView.setTag(holder);

			return convertView;
		}

	}

	public class ViewHolder {

		TextView con;
	}

	private class myItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Intent intent = new Intent(AreaActivity.this, SettingAdress.class);
			Area areaObj = areaList.get(position);

			// The city name and the area name are joined with no separator, for example "CityA"
			// plus "Area1" gives "CityAArea1".
			intent.putExtra("area", cityname + areaObj.getAreaName());
			// The layout id is used as the request code and must match the check in
			// onActivityResult.
			startActivityForResult(intent, R.layout.network_complaints);

		}
	}
	
	
}
