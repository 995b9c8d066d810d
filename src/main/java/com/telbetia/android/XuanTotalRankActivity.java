/*
 * Loads one ringtone category from the server on a worker thread and shows it as a list whose rows
 * open PlayerActivity, asking to confirm data use when not on Wi-Fi. onCreate reads the stored
 * user number, finds the views and starts loadListItems. That runnable parses the response into
 * totalList and reports through myHandler, whose SHOW branch builds an adapter over totalList and
 * attaches it. The branches for 6001, 9000 and FAILED hide the progress view and show a toast. The
 * row click handler reads totalList, not the adapter's own list reference.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.android.resource.Xuanling;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class XuanTotalRankActivity extends Activity {
	
	private ListView totalListView;
	private EfficientAdapter adapter;
	private ProgressDialog proDialog;
	private View process;
	/**
	 * Null until loadListItems builds it on the worker thread; the SHOW branch and the row click
	 * handler both read this field.
	 */
	private List<Xuanling> totalList;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private String phonenumString = "";
	/**
	 * Category code sent as progcode by getData.
	 */
	private final String typeString = "0004";
	/**
	 * Message codes for myHandler, used alongside the literal codes 6001 and 9000.
	 */
	private final int SHOW = 1;
	private final int FAILED = 3;
	private Thread loadThread = null;
	
	/**
	 * Created along with the activity, so messages are handled on the main thread, where the views
	 * may be touched.
	 */
	public Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			// For 6001 the worker puts the server's message in obj.
			case 6001: {
				if(proDialog != null){
					proDialog.dismiss();
				}
				process.setVisibility(View.GONE);
				Toast.makeText(XuanTotalRankActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
				}
			case 9000: {
				if(proDialog != null){
					proDialog.dismiss();
				}
				process.setVisibility(View.GONE);
				// Any unexpected exception in the loader, parsing errors included, ends here with
				// the nodata text.
				Toast.makeText(XuanTotalRankActivity.this, R.string.nodata,
						Toast.LENGTH_LONG).show();
				break;
				}
			case SHOW: {
				
				// A new adapter is built over the list the worker finished before sending SHOW. An
				// exception here is swallowed, and if it comes before setVisibility the progress
				// view stays visible.
				try {
				adapter = new EfficientAdapter(XuanTotalRankActivity.this, totalList);
				totalListView.setAdapter(adapter);

				process.setVisibility(View.GONE);
				
				} catch (Exception e) {
				}
			}
				break;
				
             case FAILED: {
				
				// Sent when success is not "true", on URL or IO errors, and on HollyphoneException
				// codes other than 6001.
				Toast.makeText(XuanTotalRankActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				process.setVisibility(View.GONE);
				if(proDialog != null){
					proDialog.dismiss();
				}
				break;
			    }		

			
			}
			
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weekrank_layout);
		
		SharedPreferences preferences = getSharedPreferences(Login.LOGIN_INFO,
				MODE_PRIVATE);
		phonenumString = preferences.getString("UserNo", "");
		
		iniView();
		// The loader runs on its own thread, so the network call stays off the main thread.
		loadThread = new Thread(null, loadListItems);

		loadThread.start();
		
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	} // end onResume

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	} // end onPause
	
	private void iniView(){
		
		totalListView = (ListView)findViewById(R.id.week_list);
		totalListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		process = (View) this.findViewById(R.id.process);
        // This adapter wraps totalList while it is still null and is never attached to the list
        // view; the SHOW branch later attaches a new adapter over the loaded list.
        adapter = new EfficientAdapter(this, totalList);
		
	}

	/**
	 * Builds the queryRingCategory GET request from the stored user number and the category code
	 * and returns the response string.
	 */
	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER()
				+ "BazzlingRing/queryRingCategory";


		HollyphoneParameters bundle = new HollyphoneParameters();
		
		bundle.add("phonenumber", phonenumString);
		bundle.add("progcode", typeString);
		String rlt = hollyphone.request(this, url, bundle,
				"GET", null);

		return rlt;
	}
	
	/**
	 * After a one-second pause, fetches the category, splits the result on '|', skips the first
	 * two segments and reads each remaining '#'-record by position as code, name, author, price,
	 * date and url.
	 */
	private Runnable loadListItems = new Runnable() {

		@Override
		public void run() {
			
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				String result = getData(mhollyphone);
				
				
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					
					
					String[] temp = JSON.parseObject(result)
                            .getJSONObject("returnDTO")
                            .getString("bazzlingRingResult").split("\\|");
					// totalList is replaced on the worker thread. If a record throws partway, the
					// partial list stays in the field but SHOW is not sent, so it is not
					// displayed.
					totalList = new ArrayList<Xuanling>();

					for (int i = 2; i < temp.length; i++) {
					
						String[] temp1=temp[i].split("#");
						Xuanling xuanling=new Xuanling();
						xuanling.setRingCode(temp1[0]);
						xuanling.setRingName(temp1[1]);
						xuanling.setRingAuthor(temp1[2]);
						// Unlike the search screen, the price is stored exactly as received, with
						// no division by 100.
						xuanling.setRingPrice(temp1[3]);
						xuanling.setRingDate(temp1[4]);
						xuanling.setRingUrl(temp1[5]);
						totalList.add(xuanling);
						
					}
					msg.what = SHOW;
				}else{
                     msg.what = FAILED;
				}
				
				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAILED);
			} catch (HollyphoneException e) {
				// Status 6001 shows the server message. Other codes are logged and reported as a failed request.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();

					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();

				msg.what = 9000;

				myHandler.sendMessage(msg);
			}

		}
	};
	/**
	 * Keeps the list reference passed to its constructor and casts each entry to Xuanling when a
	 * row is bound.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
        private List<Object> list ;
        
		public EfficientAdapter(Context context, List list) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		/**
		 * The number of items in the list.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the item at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Use the position as a unique id.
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
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			final int cposition = position;
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rank_item, parent, false);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.list_item_title);
				holder.remark = (TextView) convertView
						.findViewById(R.id.list_item_remark);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			holder.title.setText(((Xuanling)list.get(position)).getRingName());
			holder.title.setFocusable(false);
			holder.title.setFocusableInTouchMode(false);
			
			// The second line shows author, price with 元 appended and date, separated by two
			// spaces; the price is the raw server text.
			holder.remark.setText(((Xuanling)list.get(position)).getRingAuthor()
					+ "  " + ((Xuanling)list.get(position)).getRingPrice()+"元"+"  "+((Xuanling)list.get(position)).getRingDate());
			holder.remark.setFocusable(false);
			holder.remark.setFocusableInTouchMode(false);

			// The listener reads totalList at cposition when clicked, not the adapter's list; both
			// are the same object unless a later load has replaced the field.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					ConnectivityManager connectivityManager = (ConnectivityManager) XuanTotalRankActivity.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();
					// With no active network, or a type name other than "WIFI", the player opens
					// only after confirmation. On Wi-Fi it opens directly with the same six
					// extras.
					if (info == null || !info.getTypeName().equals("WIFI")) {

						AlertDialog dialog = new AlertDialog.Builder(XuanTotalRankActivity.this)
								.setTitle("炫铃试听会消耗流量，建议在WIFI下面使用")
								.setMessage("继续使用吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												Xuanling tempXuanling = totalList
														.get(cposition);
												Intent it = new Intent(
														XuanTotalRankActivity.this,
														PlayerActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("url",
														tempXuanling.getRingUrl());
												bundle.putString("ringtitle",
														tempXuanling.getRingName());
												bundle.putString("ringauthor",
														tempXuanling.getRingAuthor());
												bundle.putString("ringprice",
														tempXuanling.getRingPrice());
												bundle.putString("ringdate",
														tempXuanling.getRingDate());
												bundle.putString("ringcode",
														tempXuanling.getRingCode());
												it.putExtras(bundle);
												startActivity(it);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).create();
						dialog.show();
					} else {

						Xuanling tempXuanling = totalList
								.get(cposition);
						Intent it = new Intent(XuanTotalRankActivity.this,
								PlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", tempXuanling.getRingUrl());
						bundle.putString("ringtitle",
								tempXuanling.getRingName());
						bundle.putString("ringauthor",
								tempXuanling.getRingAuthor());
						bundle.putString("ringprice",
								tempXuanling.getRingPrice());
						bundle.putString("ringdate",
								tempXuanling.getRingDate());
						bundle.putString("ringcode", tempXuanling.getRingCode());
						it.putExtras(bundle);
						startActivity(it);
					}

				}
			});

			// Stores the holder again, so new and recycled rows both carry it.
			convertView.setTag(holder);

			return convertView;
		}

	}

	/**
	 * By using this, ViewHolders can be stored within the list view structure.
	 */
	public class ViewHolder {
		/**
		 * Child views found once for each inflated row in getView and reused when the row is
		 * recycled.
		 */
		TextView title;
		
		TextView remark;
		
		protected Object mTag;
	    
	    public void setTag(Object tag) {
	       this.mTag = tag;
	    }
	}
	// end class ViewHolder
	
	
}
