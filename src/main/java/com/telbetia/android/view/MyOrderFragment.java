/*
 * Shows the logged-in user's reservations in a list and opens a detail screen for the one that is
 * tapped. onCreate reads the user number from the login preferences. onCreateView then inflates
 * the layout and calls InitMyCosts, which wires up the adapter and the click listener and starts a
 * loadMyOrders thread. That thread fetches and parses the reply away from the UI thread and posts
 * a Message to mHandler. The handler refills mList, the same list object the adapter reads, or
 * shows a toast, and then refreshes the views.
 */
package com.telbetia.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.AppointmentBusinessDetail;
import com.telbetia.android.Login;
import com.telbetia.android.R;
import com.telbetia.android.resource.MyOrder;
import com.telbetia.android.resource.MyRepair;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class MyOrderFragment extends Fragment {

	private Activity mActivity;

	public MyOrderFragment() {
		// Required empty public constructor
	}

	/**
	 * Keeps the given activity only until onCreate, where init replaces it with getActivity(). A
	 * fragment that the system recreates through the empty constructor gets its activity there
	 * too.
	 */
	public static MyOrderFragment newInstance(Activity activity) {
		MyOrderFragment fragment = new MyOrderFragment();
		fragment.mActivity = activity;
		return fragment;
	}

	protected View view;
	private LinearLayout emptyView = null;
	private String userNo = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Replaces the activity set by newInstance with the one actually attached. With no
		// stored UserNo, an empty string is sent as teleno.
		mActivity = getActivity();
		userNo = mActivity.getSharedPreferences(Login.LOGIN_INFO, 0).getString(
				"UserNo", "");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.usercenter_list, null);
		InitMyCosts();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private View processView = null;
	private ListView mListView = null;
	ListAdapter adapter;
	/**
	 * These are message codes for a parsed list and for a reply that is not a success.
	 * handleMessage also switches on 6001 and 9000, so all four values must stay distinct.
	 */
	private final int SHOWREPAIRS = 9;
	private final int GETREPAIRSFAIL = 133;
	/**
	 * Toast text for a failed reply. loadMyOrders may overwrite it on the worker thread before it
	 * posts GETREPAIRSFAIL, and mHandler reads it after that.
	 */
	private String errorString = "加载失败";
	List<MyRepair> myRepairs = new Vector<MyRepair>();
	/**
	 * Backing list shared with the adapter. It is changed only inside mHandler, never from the
	 * loading thread.
	 */
	List<MyOrder> mList = new ArrayList<MyOrder>();
	private void InitMyCosts() {
		mListView = (ListView) view.findViewById(R.id.list);
		processView = view.findViewById(R.id.process);
		emptyView = (LinearLayout) view.findViewById(R.id.empty_prompt);
		adapter = new ListAdapter(mList, mActivity);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly, and getItemId also returns the position. They
				// stay aligned only while mList changes together with notifyDataSetChanged.
				MyOrder mOrder = mList.get(position);
				if (mOrder.getServiceType().equals("10010001001")
						|| mOrder.getServiceType().equals("10010001002")
						|| !mOrder.getServiceType().equals("10010001003")) {
				}
				// detail_type "1" marks a reservation. The keys match the ones MyRepairFragment
				// sends, so the detail screen gets the business type as maintenanceType and the
				// fix status as isTreatment.
				Bundle mBundle = new Bundle();
				mBundle.putString("detail_type", "1");
				mBundle.putString("maintenanceType", mOrder.getBusinessType());
				mBundle.putString("serviceName", mOrder.getServiceName());
				mBundle.putString("mobileTeleNo", mOrder.getTelephone());
				mBundle.putString("problemName", mOrder.getBusinessTypeName());
				mBundle.putString("createTime", mOrder.getCreateTime());
				mBundle.putString("isTreatment", mOrder.getIsFix());
				mBundle.putString("fixResult", mOrder.getFixResult());
				Intent intent = new Intent(mActivity,
						AppointmentBusinessDetail.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

		});
		
		// A new load starts only when no earlier thread of this fragment is still alive.
		// Rebuilding the view during a request therefore does not send a second one.
		if (mGetOrderThread == null || !mGetOrderThread.isAlive()) {
			mGetOrderThread = new Thread(new loadMyOrders());
			mGetOrderThread.start();
		}
	}

	/**
	 * Runs after every handled message, so the progress view is hidden even on failure. A failure
	 * leaves mList as it was, so the empty prompt appears only if nothing was loaded before.
	 */
	private void updateView() {
		adapter.notifyDataSetChanged();
		processView.setVisibility(View.GONE);
		if (mList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private Thread mGetOrderThread = null;
	/**
	 * The Handler is created with no explicit Looper, so it binds to the looper of the thread that
	 * constructs the fragment. handleMessage runs on that thread, which is why it may touch views
	 * and mList.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWREPAIRS:
				mList.clear();
				mList.addAll((List<MyOrder>) msg.obj);
				break;
			case GETREPAIRSFAIL:
				Toast.makeText(mActivity, errorString, Toast.LENGTH_LONG).show();
				break;
			// obj holds the HollyphoneException message. If obj is null, the network error string
			// is shown instead.
			case 6001:
				if (msg.obj != null)
					Toast.makeText(mActivity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mActivity, R.string.neterror,
							Toast.LENGTH_SHORT).show();
				break;
			case 9000:
				Toast.makeText(mActivity, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			updateView();
		}

	};
	/**
	 * Blocking call made only from the loading thread. It sends userNo as teleno with GET, logs
	 * the raw reply and returns it.
	 */
	private String getOrderData() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER() + "bussinessHandle/queryReservationBiz";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("teleno", userNo);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		Log.i("uc", "我的预约---"+rlt);
		return rlt;

	}

	class ListAdapter extends BaseAdapter {

		private List<MyOrder> mList = null;
		private Context mContext = null;
		private LayoutInflater mInflater = null;

		public ListAdapter(List<MyOrder> list, Context context) {
			mList = list;
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.usercenter_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.titleLeft = (TextView) convertView
						.findViewById(R.id.list_item_left_tv);
				holder.titleLeft2 = (TextView) convertView
						.findViewById(R.id.list_item_left_tv2);
				holder.titleRight = (TextView) convertView
						.findViewById(R.id.list_item_right_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String realString="";
			String businessType= mList.get(position).getBusinessType();
			realString=businessType;
			// The type name is added in parentheses only when it is non-empty. Type "A" with name
			// "B" gives "A(B)", and type "A" with name "" gives "A".
			realString=realString+(mList.get(position).getBusinessTypeName().equals("")?"":("(" +mList.get(position).getBusinessTypeName() + ")"));
			holder.titleLeft.setText(realString);
			holder.titleLeft2.setText(mList.get(position).getCreateTime());
			holder.titleRight.setText(mList.get(position).getIsFix());
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Holds a row's three text views as the row view's tag, so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView titleLeft;
		TextView titleLeft2;
		TextView titleRight;

		protected Object mTag;

		public void setTag(Object tag) {
			mTag = tag;
		}
	}

	private class loadMyOrders implements Runnable {

		public loadMyOrders() {
		}

		@Override
		public void run() {
			try {
				Message message = new Message();
				String result = getOrderData();
				// The reply is parsed again for each field that is read. Only a success value that
				// reads as "true" takes this branch.
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					List<MyOrder> tempOrders = new ArrayList<MyOrder>();
					// Orders are read from returnDTO.reservationBizList and bound to MyOrder by
					// field name. An empty array gives an empty list, which updateView shows as
					// the empty prompt.
					JSONArray list = JSON.parseObject(result)
							.getJSONObject("returnDTO").getJSONArray("reservationBizList");
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						MyOrder order = JSON.toJavaObject(object, MyOrder.class);
						tempOrders.add(order);
					}
					message.what = SHOWREPAIRS;
					message.obj = tempOrders;
				} else {
					String err = JSON.parseObject(result).getString("errorString");
					if (err != null) {
						// Uses the second segment when there is one, so "E1;Busy" sets "Busy".
						// "Busy" with no semicolon is used whole, and a null errorString keeps the
						// previous text.
						String[] parts = err.split(";");
						errorString = parts.length > 1 ? parts[1] : err;
					}
					message.what = GETREPAIRSFAIL;
				}
				mHandler.sendMessage(message);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);

			} catch (HollyphoneException e) {
				// Status 6001 shows the service message. Other codes show the network error
				// message.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
			}
		}
	}
}
