package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.PayRecords;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

/**
 * 缴费记录表
 */
public class UserPayRecords extends ListActivity {
	
	EfficientAdapter adapter;
	
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private ListView listView = null;
	
	private View process = null;
	
	/**
	 * Records are loaded by the loader thread and added here on the UI thread when the SHOW
	 * message arrives, just before the adapter is told about them.
	 */
	List<PayRecords> payRecords = new Vector<PayRecords>();
	
	/**
	 * Besides SHOW, the handler also reacts to 9000 and 6001; every other code, FAILED included,
	 * falls to the default branch and shows load_data_failed.
	 */
	private final int SHOW = 9;
	private final int FAILED = 4444;
	
	private Thread mThread = null;
	private TextView noteTextView = null;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.pay_history_records);

		process = findViewById(R.id.process);
		noteTextView = (TextView) findViewById(R.id.note_string);
		listView = getListView();

		// IMPORTANT ! (children control other item(selectable or focusable))
		listView.setItemsCanFocus(false);

		adapter = new EfficientAdapter(this);

		listView.setAdapter(adapter);
		
		mThread = new Thread(loadRecords);
		mThread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 //统计时长  
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		//统计时长
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Runs on mThread, off the UI thread. It posts exactly one message on success, on a "success"
	 * value other than "true", on status 6001, and on any other exception. On
	 * MalformedURLException, IOException or another HollyphoneException status, FAILED is posted.
	 */
	Runnable loadRecords = new Runnable() {
		
		@Override
		public void run() {
			try {
				Message msg = new Message();

				String result = getData(mhollyphone);

				// If "success" is absent, getString returns null and equals throws; the generic
				// catch turns that into message 9000.
				boolean isSuccess = JSON.parseObject(result).getString("success")
						.equals("true");

				if (isSuccess) {

					JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO")
							.getJSONArray("payRecordList");

					List<PayRecords> loaded = new Vector<PayRecords>();
					for (int i = 0; i < list.size(); i++) {
						JSONObject smsObject = list.getJSONObject(i);
						// Each array item is mapped to PayRecords by matching JSON keys to its
						// properties.
						PayRecords type = JSON.toJavaObject(smsObject, PayRecords.class);
						loaded.add(type);
					}

					msg.what = SHOW;
					msg.obj = loaded;
				} else {
					msg.what = FAILED;
				}

				// Sent only after every record is added, so the list is complete when the adapter
				// is notified.
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}catch (HollyphoneException e) {
				// Only status 6001 shows the server's own message to the user.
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
			catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:// set adapter show items of queryInfos
					try {
						// Show querydata
						payRecords.addAll((List<PayRecords>) msg.obj);
						adapter.notifyDataSetChanged();
						process.setVisibility(View.GONE);
						noteTextView.setText("温馨提示：我们为您提供最近三次的缴费记录。");
					} catch (Exception e) {
					}
				break;
			case 9000:
				if(process.isShown()){
					process.setVisibility(View.GONE);
				}
				Toast.makeText(UserPayRecords.this, R.string.nodata,
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				Toast.makeText(UserPayRecords.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				if (process.isShown()) {
					process.setVisibility(View.GONE);
				}
				Toast.makeText(UserPayRecords.this, R.string.load_data_failed,
						Toast.LENGTH_LONG).show();
				break;
			}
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
		 * The number of items in the list is the number of loaded pay records.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The count is 0 until the loader has added records, so the list starts empty.
			return payRecords.size();
		}

		/**
		 * Returns the pay record at the given position.
		 */
		public Object getItem(int position) {
			return payRecords.get(position);
		}

		/**
		 * Just returns the row position.
		 */
		public long getItemId(int position) {
			// Ids are row positions, not record identities.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need to re-inflate it. We only inflate a new View when the
			// convertView
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.payhistory_list_item,
						parent, false);

				holder = new ViewHolder();
				holder.payStyle = (TextView) convertView
						.findViewById(R.id.paystyle_txt);
				holder.payDate = (TextView) convertView.findViewById(R.id.paydate_txt);
				holder.payFee = (TextView) convertView.findViewById(R.id.payfee_txt);

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.payStyle.setText("缴费方式：" + payRecords.get(position).getPayStyle());
			holder.payFee.setText("缴费金额：" + payRecords.get(position).getPayFee());
			holder.payDate.setText("缴费时间:"+payRecords.get(position).getPayDate());
			convertView.setTag(holder);
			return convertView;
		}
	}
	
	/**
	 * Holds the three TextViews of one row so getView does not look them up again.
	 */
	public class ViewHolder {
		TextView payStyle;
		TextView payDate;
		TextView payFee;

		protected Object mTag;

		public void setTag(final Object tag) {
			this.mTag = tag;
		}
	}
	
	/**
	 * 获取缴费记录表信息
	 * 
	 * @param mhollyphone
	 * @return the raw JSON response of the server
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws HollyphoneException
	 */
	private String getData(Hollyphone mhollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		// The endpoint is relative to the configured server base.
		String url = Hollyphone.getSERVER() + "cs/searchPayRecordDetails";

		// UserNo saved at login; it is an empty string when no one has logged in, and is sent as
		// is.
		String userno = this.getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE).getString("UserNo", "");

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userno);

		// Called from loadRecords on the background thread; the raw response string is parsed by
		// the caller.
		String rlt = mhollyphone.request(this, url, bundle, "GET", null);
		
		
		return rlt;
	}
}
