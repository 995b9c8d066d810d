/*
 * Shows the logged-in user's reward-point exchange history, with one row per entry giving its
 * date, the points spent and the prize name. onCreate reads the user number from the login
 * preferences, sets the title and column headers, and starts a background loader. The loader waits
 * one second, fetches the history, maps its exchangeList array to RPExchangeHistory objects and
 * posts them to mHandler. On the main thread, mHandler appends the entries to histories and
 * refreshes the adapter, or shows a toast when loading fails.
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
import com.telbetia.android.resource.RPExchangeHistory;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class RPExchangeHistoryActivity extends ListActivity {
	
	/**
	 * Assigned in onCreate before the loader starts, because the SHOW case refreshes it.
	 */
	EfficientAdapter adapter;
	
	/**
	 * Filled on the main thread when SHOW arrives with the loaded entries, and read by the adapter.
	 */
	List<RPExchangeHistory> histories = new Vector<RPExchangeHistory>();
	
	private TextView title;
	private Button titleBtnback;
	private TextView listTitleLeft;
	private TextView listTitleCenter;
	private TextView listTitleRight;
	
	private ListView mainList;
	
	private View process;
	
	private Thread mThread = null;
	
	/**
	 * Read from the login preferences in onCreate, with an empty string when the key is missing,
	 * and sent as mobileTeleNo.
	 */
	String userNo = "";
	
	/**
	 * These are the codes the loader posts to mHandler; the codes 6001 and 9000 are used as
	 * literals alongside them.
	 */
	private final int SHOW = 1;
    private final int SUCCESS = 2;
    private final int FAILED = 3;
    private final int LOADFAILED = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_rewardpoints_publiclist);
		
		SharedPreferences mSharedPreferences = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		userNo = mSharedPreferences.getString("UserNo", "");
		
		process = findViewById(R.id.progress);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_rpexchangehistory);
		titleBtnback = (Button) findViewById(R.id.title_btn1);
		titleBtnback.setVisibility(View.VISIBLE);
		titleBtnback.setText(R.string.back);
		titleBtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RPExchangeHistoryActivity.this.finish();
			}
		});
		
		// Sets the three column headers, which read date, points spent and prize exchanged, in the
		// same left-to-right order that getView fills.
		listTitleLeft = (TextView) findViewById(R.id.listtitle_itemleft);
		listTitleLeft.setText("日期");
		listTitleCenter = (TextView) findViewById(R.id.listtitle_itemcenter);
		listTitleCenter.setText("消耗积分");
		listTitleRight = (TextView) findViewById(R.id.listtitle_itemright);
		listTitleRight.setText("兑换物品");
		
		mainList = getListView();
        mainList.setItemsCanFocus(false);// 关键，能够响应列表的点击事件
        
        adapter = new EfficientAdapter(this);
        setListAdapter(adapter);
        
        // Loads the history off the main thread; its results reach the UI only through mHandler.
        mThread = new Thread(null, loadMoreListItems);
        mThread.start();
	}
	
	/**
	 * Read-only view over histories, using each row's position as its id.
	 */
	private class EfficientAdapter extends BaseAdapter {   
		private LayoutInflater mInflater;   
		/* in listView activity it is used by context to create layoutInflater */  
		public EfficientAdapter(Context context) {   
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}   
		@Override  
		public int getCount() {   
			return histories.size();   
		}   
		@Override  
		public Object getItem(int position) {   
			return histories.get(position);   
		}   
		@Override  
		public long getItemId(int position) {   
			return position;   
		}  
		/**
		 * Reuses convertView through the ViewHolder kept in its tag, and sets all three texts on
		 * every call so recycled rows show the current entry.
		 */
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {   
			ViewHolder holder = null;   
			if (convertView == null) {   
				convertView = mInflater.inflate(R.layout.usercenter_rewardpoints_list_item, parent, false);   
				holder = new ViewHolder();   
				holder.titleLeft = (TextView) convertView.findViewById(R.id.list_item_left_tv);   
				holder.titleCenter = (TextView) convertView.findViewById(R.id.list_item_center_tv);   
				holder.titleRight = (TextView) convertView.findViewById(R.id.list_item_right_tv);   
				convertView.setTag(holder);   
			} else { 
				holder = (ViewHolder) convertView.getTag();   
			}
			// Shows only the text before the first space of createtime, so "A B" shows "A". With
			// no space, indexOf returns -1 and substring throws.
			holder.titleLeft.setText(histories.get(position).getCreatetime()
					.substring(0, histories.get(position).getCreatetime().indexOf(" ")));
			holder.titleCenter.setText(histories.get(position).getPrizecredit());
			holder.titleRight.setText(histories.get(position).getPrizename());
			convertView.setTag(holder);
			return convertView;   
		}   
	}
	
	/**
	 * Caches the three text views of a row, so a recycled row does not have to look them up again.
	 */
	public class ViewHolder {
		TextView titleLeft;
		TextView titleCenter;
		TextView titleRight;
		
		protected Object mTag;
		
		public void setTag(Object tag) {
			mTag = tag;
		}
	}
	
	/**
	 * Runs on mThread. It collects the entries into a separate list that the handler appends on
	 * the main thread.
	 */
	private Runnable loadMoreListItems = new Runnable() {   
		public void run() {   
			try {   
				Thread.sleep(1000);
	    		Message msg = new Message();
	    		String results = getData();
	    		// A success value other than "true" posts LOADFAILED. A missing key or unparseable
	    		// JSON throws, and the generic catch posts 9000.
	    		if (JSON.parseObject(results).getString("success").equals("true")) {
					JSONArray list = JSON.parseObject(results).getJSONObject("returnDTO").getJSONArray("exchangeList");
					List<RPExchangeHistory> loaded = new Vector<RPExchangeHistory>();
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						RPExchangeHistory aPrize = JSON.toJavaObject(object, RPExchangeHistory.class);
						loaded.add(aPrize);
					}
					msg.what = SHOW;
					msg.obj = loaded;
				} else {
	    			msg.what = LOADFAILED;
				}
        		mHandler.sendMessage(msg);   
			} catch (HollyphoneException e) {
        		// Status 6001 reaches the user with the exception's message; other statuses show
        		// the no-data text.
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
	
	/**
	 * Sends a GET for the user's exchange history to the Hollyphone server and returns the raw
	 * response text.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String path = Hollyphone.getSERVER() + "virtualCreditExInfo/queryUserCreditExInfo";
		HollyphoneParameters params = new HollyphoneParameters();
		params.add("mobileTeleNo", userNo);
		String results = Hollyphone.getInstance().request(this, path , params, "GET", null);
		return results;
	}
	
	/**
	 * Built during construction on the main thread, so every case may update views.
	 */
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    try {
                    	// The cast is unchecked. Exceptions are swallowed, which can leave the
                    	// progress view showing.
                    	histories.addAll((List<RPExchangeHistory>) msg.obj);
                    	adapter.notifyDataSetChanged();
						process.setVisibility(View.GONE);
					} catch (Exception e) {
					}
                    break;
                case 6001:
                    process.setVisibility(View.GONE);
            		Toast.makeText(RPExchangeHistoryActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                // LOADFAILED and 9000 share the same handling: they hide the progress view and
                // show the no-data text as a long toast.
                case LOADFAILED:
                case 9000:
                    process.setVisibility(View.GONE);
            		Toast.makeText(RPExchangeHistoryActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

}
