/*
 * Shows the logged-in user's reward point history as a three-column list of date, points and
 * reason. onCreate reads the stored user number, sets up the title bar and column headers, binds
 * EfficientAdapter to historyList and starts a worker thread. The worker waits one second, fetches
 * the history over HTTP, parses the JSON and posts one Message to mHandler. mHandler runs on the
 * UI thread, appends the records to historyList, refreshes the adapter and hides the progress
 * view, or hides it and shows a toast on failure.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.RPHistory;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class RPHistoryActivity extends ListActivity {
	/**
	 * Backing list read by EfficientAdapter; it is only changed inside mHandler on the UI thread,
	 * so the adapter sees new rows after notifyDataSetChanged.
	 */
	List<RPHistory> historyList = new Vector<RPHistory>();
	EfficientAdapter adapter;
	private TextView listTitleLeft, listTitleCenter, listTitleRight;
	private Button titleBtnback;
	private TextView title;
	private ListView mainList;
	private View process;
	
	private Thread mThread = null;
	String userNo = "";
	
	/**
	 * Message.what codes for mHandler; 6001 and 9000 are also used there as literals, so new codes
	 * must not collide with them.
	 */
	private final int SHOW = 1;// 展示积分的状态值
	private final int SUCCESS = 2;
	private final int FAILED = 3;
	private final int LOADFAILED = 4;// 载入列表失败-无数据
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_rewardpoints_publiclist);
		
		SharedPreferences settings = this.getSharedPreferences(
				Login.LOGIN_INFO, 0);
		// Falls back to an empty string when no login is stored, and that value is still sent as
		// mobileTeleNo.
		userNo = settings.getString("UserNo", "");
		
		process = findViewById(R.id.progress);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_rphistory);

		titleBtnback = (Button) findViewById(R.id.title_btn1);
		titleBtnback.setVisibility(View.VISIBLE);// 显示左上角的按钮
		titleBtnback.setText(R.string.back);
		
		titleBtnback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RPHistoryActivity.this.finish();
			}
		});
		
		listTitleLeft = (TextView) findViewById(R.id.listtitle_itemleft);
		listTitleLeft.setText("日期");
		listTitleCenter = (TextView) findViewById(R.id.listtitle_itemcenter);
		listTitleCenter.setText("积分");
		listTitleRight = (TextView) findViewById(R.id.listtitle_itemright);
		listTitleRight.setText("产生原因");

		mainList = getListView();
		mainList.setItemsCanFocus(false);

		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);

		// The request blocks, so it runs off the UI thread and hands its result back through
		// mHandler.
		mThread = new Thread(null, loadMoreListItems);
		mThread.start();

	}

	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			String result;
			try {
				Thread.sleep(1000L);
				Message msg = new Message();
				result = getData();
				// Only the string "true" in the success field counts as success; any other value
				// sends LOADFAILED, which hides the progress view and leaves the list empty.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					JSONArray list = JSON.parseObject(result)
							.getJSONObject("returnDTO")
							.getJSONArray("creditInfoList");
					// Records go into a fresh list that travels in msg.obj, so the worker never
					// touches historyList.
					List<RPHistory> loaded = new Vector<RPHistory>();
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						// fastjson fills RPHistory by matching JSON keys to its properties.
						RPHistory sms = JSON.toJavaObject(object, RPHistory.class);
						loaded.add(sms);
					}
					msg.obj = loaded;
					msg.what = SHOW;
				} else {
					msg.what = LOADFAILED;
				}
				mHandler.sendMessage(msg);
			} catch (HollyphoneException e) {
				// Status 6001 carries the server's message text on to a toast; any other
				// HollyphoneException, like any other exception, becomes code 9000 and the generic
				// no-data toast.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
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
	};

	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		final String url = Hollyphone.getSERVER() + "virtualCreditInfo/queryUserCreditInfo";

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userNo);

		// Blocking network call; it is reached only from the loadMoreListItems worker.
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);
		return rlt;

	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				try {
					// Appends rather than replaces, so a second SHOW message would add its rows
					// after the existing ones.
					historyList.addAll((List<RPHistory>) msg.obj);
					adapter.notifyDataSetChanged();
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			case LOADFAILED:
				process.setVisibility(View.GONE);
				break;
			case 6001:
				process.setVisibility(View.GONE);
				Toast.makeText(RPHistoryActivity.this,
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
				case 9000:
					process.setVisibility(View.GONE);
					Toast.makeText(RPHistoryActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
					break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads historyList directly, so it needs no copy of the data and reflects every append after
	 * notifyDataSetChanged.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of items in the list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return historyList.size();
		}

		/**
		 * Returns the history record at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return historyList.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The id is just the row index, so ids shift whenever rows are inserted before it.
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				// attachToRoot is false because ListView adds the row itself; the parent is passed
				// only for layout params.
				convertView = mInflater.inflate(
						R.layout.usercenter_rewardpoints_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.titleLeft = (TextView) convertView
						.findViewById(R.id.list_item_left_tv);
				holder.titleCenter = (TextView) convertView
						.findViewById(R.id.list_item_center_tv);
				holder.titleRight = (TextView) convertView
						.findViewById(R.id.list_item_right_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Shows createtime only up to its first space; for example, a value "A B" displays as
			// "A".
			holder.titleLeft.setText(historyList.get(position).getCreatetime().substring(0,historyList.get(position).getCreatetime().indexOf(" ")));
			holder.titleCenter.setText(historyList.get(position).getCredit());
			holder.titleRight.setText(historyList.get(position).getFunname());
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Held as each row view's tag so a recycled row reuses its three TextViews without new
	 * findViewById calls.
	 */
	public class ViewHolder {
		TextView titleLeft;
		TextView titleCenter;
		TextView titleRight;

		/** Objects tag. May be left null */
		protected Object mTag;

		/**
		 * @param tag
		 *            The tag object.
		 */
		public void setTag(Object tag) {
			mTag = tag;
		}

	}
}
