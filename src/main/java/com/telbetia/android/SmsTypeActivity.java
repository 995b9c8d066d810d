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
import com.telbetia.android.resource.SmsType;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

/**
 * Lists the SMS types from a single request. Tapping a type opens SmsListActivity for that type's
 * id.
 */
public class SmsTypeActivity extends ListActivity {
	EfficientAdapter adapter;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private View process = null;//加载圈	
	/**
	 * Filled on the UI thread from the list built by the load thread, and read by the adapter on the
	 * UI thread. Vector synchronizes each
	 * single call.
	 */
	List<SmsType> smsTypes = new Vector<SmsType>();
	
    private final int SHOW = 9;
    private final int FAILED = 4444;//加载失败
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The thread is created with the activity and started once in onCreate. A Thread object cannot
	 * be started a second time.
	 */
	Thread thread = new Thread(){
		@Override
		public void run() {
			try {
				Message msg = new Message();
				String result = getData(mhollyphone);
				// The list is filled only when success is "true". Any other value posts FAILED. A
				// response that cannot be parsed or lacks returnDTO or the list falls into the
				// last catch and posts 9000.
				if(JSON.parseObject(result).getString("success").equals("true")){
					JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("smsBusinessTypeList");
					List<SmsType> items = new Vector<SmsType>();
					for(int i=0;i<list.size();i++){
						JSONObject smsObject = list.getJSONObject(i);
						SmsType type = JSON.toJavaObject(smsObject, SmsType.class);
						items.add(type);
					}
					msg.obj = items;
					msg.what = SHOW;
				}else{
					msg.what = FAILED;
				}			
				mHandler.sendMessage(msg);

			} catch (MalformedURLException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);

			} catch (HollyphoneException e) {
				// Status 6001 reaches the user with the server's message; any other code (a
				// network failure) posts FAILED.
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;	
					msg.obj=e.getMessage();
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}};
	
	/**
	 * This handler is created on the main thread, so the view changes here run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:
				try {					
					// The adapter was already attached before any data arrived. Setting it again
					// makes the list re-read smsTypes now that it is filled.
					smsTypes.addAll((List<SmsType>) msg.obj);
					setListAdapter(adapter);
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			case FAILED:
				process.setVisibility(View.GONE);
				Toast.makeText(SmsTypeActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
				break;
			case 9000://暂无数据
				process.setVisibility(View.GONE);
				Toast.makeText(SmsTypeActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				Toast.makeText(SmsTypeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_list_layout);
		process = (View)findViewById(R.id.process);
		ListView listView = getListView();
		((TextView)findViewById(R.id.title)).setText(R.string.title_sms);
		listView.setItemsCanFocus(false);
		
		adapter = new EfficientAdapter(this);
		listView.setAdapter(adapter);
		thread.start();
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**                   
	* Description: 获取短信类型列表
	* @param hollyphone
	* @return
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	*/
	private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "sms/searchSmsType";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// An empty vestAreaId is sent, so the request is not narrowed to one area.
		bundle.add("vestAreaId", "");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();			
		Bundle typeId = new Bundle();
		// The key must match the one SmsListActivity reads in onCreate.
		typeId.putString("smsTypeId",((SmsType) l.getItemAtPosition(position)).getId());
		in.putExtras(typeId);
		in.setClass(this, SmsListActivity.class);
		startActivityForResult(in, 0);
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of rows equals the number of loaded SMS types.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return smsTypes.size();
		}

		/**
		 * Returns the loaded SMS type at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return smsTypes.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
				// A ViewHolder keeps references to children views to avoid unneccessary
				// calls
				// to findViewById() on each row.
				ViewHolder holder;
	
				// When convertView is not null, we can reuse it directly, there is no need
				// to re-inflate it.
				if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_item, parent, false);
	
						// Creates a ViewHolder and store references to the children
						// views
						// we want to bind data to.
						holder = new ViewHolder();
						holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
						holder.con = (TextView) convertView.findViewById(R.id.list_item_con);
						holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
						holder.tvNum = (TextView) convertView.findViewById(R.id.list_item_tv_num);
	
						convertView.setTag(holder);
				} else {
						// Get the ViewHolder back to get fast access to the TextViews.
						holder = (ViewHolder) convertView.getTag();
				}
	
				// Bind the data efficiently with the holder.
				holder.title.setText(smsTypes.get(position).getTypeName());
				holder.con.setText(smsTypes.get(position).getPresentation());
				holder.img.setBackgroundResource(R.drawable.smslisticon);
				holder.tvNum.setText(smsTypes.get(position).getTotalCount());
				// The row's children are kept unfocusable so a tap selects the whole row and
				// reaches onListItemClick.
				holder.title.setFocusable(false);
				holder.title.setFocusableInTouchMode(false);
				holder.con.setFocusable(false);
				holder.con.setFocusableInTouchMode(false);
				holder.img.setFocusable(false);
				holder.img.setFocusableInTouchMode(false);
				holder.tvNum.setFocusable(false);
				holder.tvNum.setFocusableInTouchMode(false);
	
				convertView.setTag(holder);
	
				return convertView;
		}
 	}
	
	public class ViewHolder {
		TextView title;
		TextView con;
		TextView tvNum;
		ImageView img; 
		protected Object mTag;
		  
		public void setTag(Object tag) {
			mTag = tag;
		}
	}

}
