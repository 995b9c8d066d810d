/*
 * Shows a list of common phone or link categories fetched from the server. onCreate starts a
 * background thread that calls getData, turns the JSON reply into CommLinkOrPhone objects in
 * linkOrPhones, and posts a message to mHandler. On success the handler attaches the adapter and
 * hides the progress view. On failure it hides the view and shows a toast. The adapter reads
 * linkOrPhones directly, so it is attached only after the list is filled. Tapping a row opens
 * CommLinkOrPhoneInfoAct with that row's id and type name.
 */
package com.telbetia.android;

import android.app.ListActivity;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.CommLinkOrPhone;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

/**
 * 常用电话
 * 
 */
public class CommPhoneActivity extends ListActivity {
	/**
	 * Shared client from Hollyphone.getInstance(); the worker thread hands it to getData.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();

	EfficientAdapter adapter;
	/**
	 * Filled by the worker thread and read by EfficientAdapter; Vector's add and get are
	 * synchronized.
	 */
	List<CommLinkOrPhone> linkOrPhones = new Vector<CommLinkOrPhone>();
	/**
	 * Handler code for a finished load; 9000 means a generic failure and 6001 carries a server
	 * message in msg.obj.
	 */
	private  final  int SHOW=9;
	
	/**
	 * Loading indicator, hidden by each of the three handled message codes.
	 */
	private View process=null;
	
	/**
	 * 监听返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event still passes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		process=findViewById(R.id.process);

		getListView().setItemsCanFocus(false);//列表项内的控件不获取焦点
		adapter = new EfficientAdapter(this);
		
		// Loading starts here; the adapter is attached later, from mHandler, when the thread
		// reports SHOW.
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	Thread thread = new Thread() {
		public void run() {
			try {
						
				String result= getData(mhollyphone);
				// The reply must hold returnDTO.commonLinkOrPhoneList. If either key is missing,
				// the chained call meets null, and the exception falls to the final catch, which
				// posts 9000.
				JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("commonLinkOrPhoneList");
				for (int i = 0; i < list.size(); i++) {
					JSONObject smsObject = list.getJSONObject(i);
				    // fastjson maps each array element onto a CommLinkOrPhone by matching field
				    // names.
				    CommLinkOrPhone type =JSON.toJavaObject(smsObject,CommLinkOrPhone.class);		
					linkOrPhones.add(type);
				}
				Message msg=new Message();
				msg.what=SHOW;
				// Views are changed only from mHandler, because this code runs off the main
				// thread.
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Only status 6001 shows the exception message as the toast text.
				// Other codes show the generic no-data toast (code 9000).
				if(e.getStatusCode()==6001){
					Message msg=new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
				
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.what=9000;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Created along with the activity, so it handles messages on the activity's own thread, where
	 * views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case  SHOW:
				try {
					// Attaching the adapter here, after the list is complete, is the first point
					// at which the ListView reads linkOrPhones.
					setListAdapter(adapter);
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			break;
			case 9000:
					if(process.isShown()){
						process.setVisibility(View.GONE);
					}
					Toast.makeText(CommPhoneActivity.this,R.string.nodata,
							Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				// msg.obj holds the exception message set by the worker thread's
				// HollyphoneException branch.
				Toast.makeText(CommPhoneActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			default:
				break;
			}
		}
	};

	/* 请求数据 */
	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		// The URL is the server base from Hollyphone.getSERVER() plus the search path, and type=1
		// goes along with the GET request.
		final String url = new StringBuilder().append(Hollyphone.getSERVER())
				.append("commonLinkOrPhone/searchLinkOrPhone").toString();
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("type", "1");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	
		Intent in = new Intent();
		Bundle bundle = new Bundle();
		// The clicked item is cast back to CommLinkOrPhone. Its id and type name go to the detail
		// screen together with type "1".
		bundle.putString("TypeId", ((CommLinkOrPhone) l.getItemAtPosition(position)).getId());
		bundle.putString("type", "1");
		bundle.putString("title", ((CommLinkOrPhone) l.getItemAtPosition(position)).getTypeName());
		in.putExtras(bundle);
		in.setClass(CommPhoneActivity.this, CommLinkOrPhoneInfoAct.class);
		startActivityForResult(in, 0);
	}

	/**
	 * 自定义显示列表类
	 * 
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return linkOrPhones.size();
		}

		public Object getItem(int position) {
			return linkOrPhones.get(position);
		}

		public long getItemId(int position) {
			// The row id is simply the position, not the item's own id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated and their child views looked up only for new views. Recycled views
			// reuse the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item,
						parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.con = (TextView) convertView
						.findViewById(R.id.list_item_con);

				holder.img = (ImageView) convertView
						.findViewById(R.id.list_item_img);
				holder.tvNum = (TextView) convertView
				.findViewById(R.id.list_item_tv_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(linkOrPhones.get(position).getTypeName());
			holder.img.setBackgroundResource(R.drawable.commlisticon);
			holder.con.setText(linkOrPhones.get(position).getPresentation());
			holder.tvNum.setText(linkOrPhones.get(position).getTotalCount());
			// Child views are made non-focusable so the row itself takes the click and
			// onListItemClick fires.
			holder.title.setFocusable(false);
			holder.title.setFocusableInTouchMode(false);
			holder.con.setFocusable(false);
			holder.con.setFocusableInTouchMode(false);
			holder.img.setFocusable(false);
			holder.img.setFocusableInTouchMode(false);
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Holds the four child views of one row, so getView can refill a recycled row without
	 * searching its layout again.
	 */
	public class ViewHolder {
		protected Object mTag;

		public void setTag(Object tag) {
			mTag = tag;
		}

		TextView title;
		TextView con;
		ImageView img;
		TextView tvNum;
	}

}
