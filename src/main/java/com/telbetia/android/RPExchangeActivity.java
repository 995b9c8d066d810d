/*
 * Shows the reward-point prizes the logged-in user can redeem and lets them redeem one. onCreate
 * reads the user number from the login preferences, sets up the title bar and list, and starts a
 * background loader. The loader waits one second, fetches the prize list, turns its exConfigList
 * array into RPPrize objects and posts them to mHandler. mHandler runs on the main thread: it adds
 * the prizes to the shared list, refreshes the adapter and shows toasts for failures. Tapping a
 * row's exchange button starts an ExchangeThread for that prize code, and its outcome comes back
 * through the same handler.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.RPPrize;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class RPExchangeActivity extends ListActivity {
	
	/**
	 * Created in onCreate; every handler case except LOADFAILED calls notifyDataSetChanged on it,
	 * so it must exist before any message arrives.
	 */
	EfficientAdapter adapter;
	
	/**
	 * Filled on the main thread when SHOW arrives with the loaded prizes, and read by the adapter.
	 * The adapter is told to refresh right after the prizes are added.
	 */
	List<RPPrize> prizes = new Vector<RPPrize>();
	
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
	 * and sent as mobileTeleNo in both requests.
	 */
	String userNo = "";
	
	/**
	 * These are the message codes exchanged between the worker threads and mHandler; the codes
	 * 6001 and 9000 are used as literals alongside them.
	 */
	private final int SHOW = 1;
    private final int EXCHCHANGESUCCESS = 2;
    private final int EXCHCHANGEFAILED = 3;
    private final int LOADFAILED = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_rewardpoints_publiclist);
		
		SharedPreferences mSharedPreferences = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		userNo = mSharedPreferences.getString("UserNo", "");
		
		process = findViewById(R.id.progress);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_rpexchange);
		titleBtnback = (Button) findViewById(R.id.title_btn1);
		titleBtnback.setVisibility(View.VISIBLE);
		titleBtnback.setText(R.string.back);
		titleBtnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RPExchangeActivity.this.finish();
			}
		});
		
		listTitleLeft = (TextView) findViewById(R.id.listtitle_itemleft);
		listTitleLeft.setText("兑换物品");
		listTitleCenter = (TextView) findViewById(R.id.listtitle_itemcenter);
		listTitleCenter.setText("所需积分");
		
		mainList = getListView();
        mainList.setItemsCanFocus(false);// 关键，能够响应列表的点击事件
        
        adapter = new EfficientAdapter(this);
        setListAdapter(adapter);
        
        // The loader starts only after the adapter is assigned, because the handler's SHOW case
        // refreshes the adapter.
        mThread = new Thread(null, loadMoreListItems);
        mThread.start();
	}
	
	/**
	 * Reads the activity's prizes list directly, and uses each row's position as its id.
	 */
	private class EfficientAdapter extends BaseAdapter {   
		private LayoutInflater mInflater;   
		/* in listView activity it is used by context to create layoutInflater */  
		public EfficientAdapter(Context context) {   
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}   
		@Override  
		public int getCount() {   
			return prizes.size();   
		}   
		@Override  
		public Object getItem(int position) {   
			return prizes.get(position);   
		}   
		@Override  
		public long getItemId(int position) {   
			return position;   
		}  
		/**
		 * Reuses convertView and the ViewHolder stored in its tag. It rebinds the texts, the click
		 * listener and the button state on every call, so a recycled row acts on the prize at its
		 * current position.
		 */
		@Override  
		public View getView(final int position, View convertView, ViewGroup parent) {   
			ViewHolder holder = null;
			final RPPrize mPrize = prizes.get(position);
			if (convertView == null) {   
				convertView = mInflater.inflate(R.layout.usercenter_rewardpoints_list_item, parent, false);   
				holder = new ViewHolder();   
				holder.titleLeft = (TextView) convertView.findViewById(R.id.list_item_left_tv);   
				holder.titleCenter = (TextView) convertView.findViewById(R.id.list_item_center_tv);   
				holder.titleRight = (TextView) convertView.findViewById(R.id.list_item_right_tv);
				holder.titleRightProgressBar = (ProgressBar) convertView.findViewById(R.id.list_item_right_progress);
				convertView.setTag(holder);   
			} else { 
				holder = (ViewHolder) convertView.getTag();   
			}
			holder.titleLeft.setText(mPrize.getPrizename());
			holder.titleCenter.setText(mPrize.getPrizecredit());
			holder.titleRight.setText("兑 换");
			
			holder.titleRight.setTextColor(getResources().getColor(R.color.white));
			holder.titleRight.setBackgroundResource(R.drawable.btn_style_five);
			holder.titleRight.setClickable(true);
			// A final copy, so the anonymous listener can reach this row's views.
			final ViewHolder clickHolder = holder; 
			holder.titleRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickHolder.titleRight.setEnabled(false);
					clickHolder.titleRight.setClickable(false);
					clickHolder.titleRightProgressBar.setVisibility(View.VISIBLE);
					// A new exchange starts only when no ExchangeThread is alive. A click during a
					// running exchange still disables the button and shows the spinner, but sends
					// no request.
					if (mExchangeThread == null || !mExchangeThread.isAlive()) {
		                mExchangeThread = new ExchangeThread(mPrize.getPrizecode());
		                mExchangeThread.start();
		            }
				}
			});
			// An isopen value of "2" keeps the button disabled and leaves the spinner as it is.
			// Any other value re-enables the button and hides the spinner, which is how a refresh
			// after an exchange result resets the row.
			if (prizes.get(position).getIsopen().equals("2")) {
				holder.titleRight.setEnabled(false);
				holder.titleRight.setClickable(false);
			} else {
				holder.titleRight.setEnabled(true);
				holder.titleRight.setClickable(true);
				holder.titleRightProgressBar.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
			return convertView;
		}   
	}
	
	/**
	 * Caches a row's views so getView does not have to look them up again; it is kept as the row
	 * view's tag.
	 */
	public class ViewHolder {
		TextView titleLeft;
		TextView titleCenter;
		TextView titleRight;
        
        ProgressBar titleRightProgressBar;
		
		protected Object mTag;
		
		public void setTag(Object tag) {
			mTag = tag;
		}
	}
	
	/**
	 * Runs a single exchange request for the prize code mCode off the main thread and reports the
	 * result to mHandler.
	 */
	private class ExchangeThread extends Thread {

        String mCode;
        
        private ExchangeThread(String code) {
            mCode = code;
        }

        @Override
        public void run() {
        	try {   
        		Message msg = new Message();
        		String results = getExchange(mCode);
        		// A success value of "true" reports success. Otherwise the part of errorString
        		// after the first ';' becomes the toast text, so "E1;No points" shows "No points".
        		// With no ';', index 1 throws, and the catch below posts 9000.
        		if (JSON.parseObject(results).getString("success").equals("true")) {
        			msg.what = EXCHCHANGESUCCESS;
        		} else {
        			msg.what = EXCHCHANGEFAILED;
        			msg.obj = JSON.parseObject(results).getString("errorString").split(";")[1];
        		}
        		mHandler.sendMessage(msg);   
        	} catch (HollyphoneException e) {
        		// Status 6001 is shown to the user with the exception's message; other statuses
        		// show the fixed no-data text.
        		if (e.getStatusCode() == 6001) {
					Message msg = new Message();
        			msg.what = 6001;
        			msg.obj = e.getMessage();
        			mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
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
	
	/**
	 * Runs on mThread. It builds a separate list and hands it over in the message, so the shared
	 * prizes list is only changed on the main thread.
	 */
	private Runnable loadMoreListItems = new Runnable() {   
		public void run() {   
			try {   
				Thread.sleep(1000);
	    		Message msg = new Message();
	    		String results = getData();
	    		// A success value other than "true" posts LOADFAILED. A response without the key
	    		// gives null here, and the resulting exception posts 9000.
	    		if (JSON.parseObject(results).getString("success").equals("true")) {
					JSONArray list = JSON.parseObject(results).getJSONObject("returnDTO").getJSONArray("exConfigList");
					List<RPPrize> loaded = new Vector<RPPrize>();
					for (int i = 0; i < list.size(); i++) {
						JSONObject object = list.getJSONObject(i);
						RPPrize aPrize = JSON.toJavaObject(object, RPPrize.class);
						loaded.add(aPrize);
					}
					msg.what = SHOW;
					msg.obj = loaded;
				} else {
	    			msg.what = LOADFAILED;
				}
        		mHandler.sendMessage(msg);   
			} catch (HollyphoneException e) {
        		if (e.getStatusCode() == 6001) {
					Message msg = new Message();
        			msg.what = 6001;
        			msg.obj = e.getMessage();
        			mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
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
	 * Sends a GET for the user's prize list to the Hollyphone server and returns the raw response
	 * text.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String path = Hollyphone.getSERVER() + "virtualCreditExConfig/queryUserCreditExConfig";
		HollyphoneParameters params = new HollyphoneParameters();
		params.add("mobileTeleNo", userNo);
		String results = Hollyphone.getInstance().request(this, path , params, "GET", null);
		return results;
	}
	
	/**
	 * Sends a GET carrying the user number, the chosen prize code and a fixed credit value of
	 * "60", and returns the raw response text.
	 */
	private String getExchange(String code) throws MalformedURLException, IOException, HollyphoneException {
		String path = Hollyphone.getSERVER() + "virtualCreditExInfo/saveUserCreditExInfo";
		HollyphoneParameters params = new HollyphoneParameters();
		params.add("mobileTeleNo", userNo);
		params.add("prizecode", code);
		params.add("credit", "60");
		String results = Hollyphone.getInstance().request(this, path , params, "GET", null);
		return results;
	}
	
	/**
	 * Set and checked only in the row click listener, which keeps at most one exchange request
	 * running.
	 */
	private Thread mExchangeThread = null;
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages are
	 * handled there and may touch views.
	 */
	public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW:
                    try {
                    	// The cast is unchecked. Any exception is swallowed, and if it occurs
                    	// before the progress view is hidden, the view stays visible.
                    	prizes.addAll((List<RPPrize>) msg.obj);
                    	adapter.notifyDataSetChanged();
						process.setVisibility(View.GONE);
					} catch (Exception e) {
					}
                    break;
                case EXCHCHANGESUCCESS:
                	Toast.makeText(RPExchangeActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                	// Refreshing rebinds every row, which re-enables buttons and hides spinners;
                	// the prize list itself is not reloaded.
                	adapter.notifyDataSetChanged();
                    break;
                case EXCHCHANGEFAILED:
                	Toast.makeText(RPExchangeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                	adapter.notifyDataSetChanged();
                    break;
                // Status 6001 carries the exception's message as its text. Code 9000 shows the
                // fixed no-data string instead, and both hide the progress view.
                case 6001:
                    process.setVisibility(View.GONE);
            		Toast.makeText(RPExchangeActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            		adapter.notifyDataSetChanged();
                    break;
                case 9000:
                    process.setVisibility(View.GONE);
            		Toast.makeText(RPExchangeActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
            		adapter.notifyDataSetChanged();
                    break;
                // Hides the progress view and shows the no-data text without refreshing the list.
                case LOADFAILED:
                    process.setVisibility(View.GONE);
            		Toast.makeText(RPExchangeActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
