/*
 * Lists the logged-in user's repair requests and opens the shared detail screen for the one that
 * is tapped. onCreate must run first so that userNo is set. onCreateView then inflates the layout,
 * and InitMyCosts binds the adapter, sets the click listener and starts a loadMyRepairs thread.
 * The thread does the blocking GET, turns the JSON into MyRepair objects and passes them, or an
 * error code, to mHandler. The handler replaces the contents of mList, which the adapter holds by
 * reference, shows any toast and then updates the progress and empty views.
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
import com.telbetia.android.resource.MyRepair;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public final class MyRepairFragment extends Fragment {

	private Activity mActivity;

	public MyRepairFragment() {
		// Required empty public constructor
	}

	/**
	 * The stored activity only lasts until onCreate, because init overwrites it with the attached
	 * one.
	 */
	public static MyRepairFragment newInstance(Activity activity) {
		MyRepairFragment fragment = new MyRepairFragment();
		fragment.mActivity = activity;
		return fragment;
	}

	protected View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	private String userNo;
	private void init() {
		// Replaces the activity set by newInstance with the one actually attached. With no
		// stored UserNo, an empty string is sent.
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

	private LinearLayout emptyView = null;
	private View processView = null;
	private ListView mListView = null;
	ListAdapter adapter;
	/**
	 * Message codes sent by loadMyRepairs. They must not clash with 6001 and 9000, which
	 * handleMessage uses as well.
	 */
	private final int SHOWREPAIRS = 9;
	private final int GETREPAIRSFAIL = 133;
	/**
	 * Default toast text. It changes only when a failed reply carries a semicolon-separated
	 * errorString.
	 */
	private String errorString = "加载失败";
	/**
	 * The adapter keeps this exact list, so mHandler must change it in place with clear and addAll
	 * rather than assign a new list.
	 */
	List<MyRepair> mList = new ArrayList<MyRepair>();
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
				MyRepair mRepair = mList.get(position);
				// The two listed maintenance codes become fixed labels, and any other code keeps
				// the default label. The screen receives the label, not the code.
				String maintenanceType = "其他";
				if (mRepair.getMaintenanceType().equals("10010002002"))
					maintenanceType = "宽带报修";
				else if (mRepair.getMaintenanceType().equals("10010002001"))
					maintenanceType = "网络不畅点";
				Bundle mBundle = new Bundle();
				// detail_type "2" tells the shared detail screen that this is a repair rather than
				// a reservation, which sends "1".
				mBundle.putString("detail_type", "2");
				mBundle.putString("maintenanceType", maintenanceType);
				mBundle.putString("serviceName", mRepair.getServiceName());
				mBundle.putString("mobileTeleNo", mRepair.getMobileTeleNo());
				mBundle.putString("problemName", mRepair.getProblemName());
				mBundle.putString("createTime", mRepair.getCreateTime());
				mBundle.putString("isTreatment", mRepair.getIsTreatment());
				mBundle.putString("fixResult", mRepair.getFixResult());
				Intent intent = new Intent(mActivity,
						AppointmentBusinessDetail.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}

		});
		
		// The alive check stops a second request from starting while the first is still running on
		// this fragment.
		if (mGetRepairThread == null || !mGetRepairThread.isAlive()) {
			mGetRepairThread = new Thread(new loadMyRepairs());
			mGetRepairThread.start();
		}
	}

	/**
	 * Refreshes the list and hides the progress view whatever the outcome. The empty prompt tracks
	 * only the current size of mList.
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

	private Thread mGetRepairThread = null;
	/**
	 * Bound to the looper of the thread that creates the fragment. The worker thread reaches views
	 * only through messages posted here.
	 */
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWREPAIRS:
				mList.clear();
				mList.addAll((List<MyRepair>) msg.obj);
				
				break;
			case GETREPAIRSFAIL:
				Toast.makeText(mActivity, errorString, Toast.LENGTH_LONG).show();
				break;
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
	 * Runs on the worker thread. The user number goes out as mobileTeleNo in a GET, and the raw
	 * reply is logged before it is returned.
	 */
	private String getRepairData() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER() + "complaints/queryCommonMaintenance";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userNo);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		Log.i("uc", "我的报修---"+rlt);
		return rlt;

	}

	class ListAdapter extends BaseAdapter {

		private List<MyRepair> mList = null;
		private Context mContext = null;
		private LayoutInflater mInflater = null;

		public ListAdapter(List<MyRepair> list, Context context) {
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

		/**
		 * Recycles convertView with its tagged holder. Each row shows the problem name, the
		 * creation time and the treatment status.
		 */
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
			holder.titleLeft.setText(mList.get(position).getProblemName());
			holder.titleLeft2.setText(mList.get(position).getCreateTime());
			holder.titleRight.setText(mList.get(position).getIsTreatment());
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Per-row cache of the three text views, stored as the row's tag.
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

	private int initCount;
	private Thread mGetOrderThread;
	private int totalOrderCount = 0;
	private int totalRepairCount;
	private class loadMyRepairs implements Runnable {

		public loadMyRepairs() {
		}

		@Override
		public void run() {
			try {
				Message message = new Message();
				String result = getRepairData();
				// Only a success field that reads as "true" counts. Any other value, including a
				// missing one, goes to the error branch.
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					List<MyRepair> tempRepairs = new ArrayList<MyRepair>();
					// Repairs are read from returnDTO.commomMaintenancesList, and each element is
					// bound to MyRepair by field name.
					JSONArray list = JSON.parseObject(result)
							.getJSONObject("returnDTO").getJSONArray("commomMaintenancesList");
					// totalCount is read from the top level of the reply, not from returnDTO.
					// getIntValue gives 0 when it is absent.
					totalOrderCount = JSON.parseObject(result).getIntValue("totalCount");
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						MyRepair repair = JSON.toJavaObject(object, MyRepair.class);
						tempRepairs.add(repair);
					}
					message.what = SHOWREPAIRS;
					message.obj = tempRepairs;
				} else {
					String err = JSON.parseObject(result).getString("errorString");
					// errorString is replaced only when the message has at least two segments, for
					// example "E2;Timeout" gives "Timeout". A null or single-segment message keeps
					// the current text.
					String[] parts = err == null ? null : err.split(";");
					if (parts != null && parts.length > 1) {
						errorString = parts[1];
					}
					message.what = GETREPAIRSFAIL;
				}
				// The message is posted only after the list is fully built. The handler never sees
				// a list that is still filling.
				mHandler.sendMessage(message);
			} catch (MalformedURLException e) {
				e.printStackTrace();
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
