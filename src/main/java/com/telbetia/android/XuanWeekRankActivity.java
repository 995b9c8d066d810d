/*
 * Shows a weekly ranking of ring entries fetched from the server, where a tap on a row opens
 * PlayerActivity. onCreate reads the stored user number, looks up the views and starts a
 * background thread running loadListItems. That thread waits one second, calls getData, parses the
 * JSON reply into weekList and posts a message code to myHandler. On the UI thread the handler
 * either binds a new EfficientAdapter and hides the progress view, or shows a failure toast. SHOW
 * is posted only after weekList is fully built, so the adapter never sees a half-filled list.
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
import android.util.Log;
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

public class XuanWeekRankActivity extends Activity {
	/**
	 * Null until the loader thread parses a successful reply, then replaced as a whole; the click
	 * listeners read entries from it by row position.
	 */
	private List<Xuanling> weekList;
	private EfficientAdapter adapter;
	private ListView weekListView;
	private View process;
	private ProgressDialog proDialog;
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private String phonenumString = "";
	private final String typeString = "0002";
	/**
	 * Message codes for myHandler; the loader also sends the literal codes 9000 (unexpected
	 * exception) and 6001 (server status with a message).
	 */
	private final int SHOW = 1;
	private final int FAILED = 3;
	private Thread loadThread = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weekrank_layout);

		// If no "UserNo" has been stored, the empty string is sent as the phonenumber parameter.
		SharedPreferences shared = getSharedPreferences(Login.LOGIN_INFO, 0);
    	phonenumString = shared.getString("UserNo", "");
		iniView();
		loadThread = new Thread(null, loadListItems);
		loadThread.start();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void iniView() {
		weekListView = (ListView) findViewById(R.id.week_list);
		weekListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		process = findViewById(R.id.process);
		// weekList is still null here and this adapter is never attached to the list; the SHOW
		// case builds and attaches the adapter that is used.
		adapter = new EfficientAdapter(XuanWeekRankActivity.this, weekList);

	}

	/**
	 * Created during construction on the main thread, so messages posted from the loader thread
	 * are handled on the UI thread, where touching views is allowed.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				// An exception while binding is swallowed, which leaves the progress view visible.
				try {
					adapter = new EfficientAdapter(XuanWeekRankActivity.this, weekList);
					weekListView.setAdapter(adapter);
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			// Posted by the loader for any exception not caught more narrowly, for example a
			// malformed reply.
			case 9000:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				process.setVisibility(View.GONE);
				Toast.makeText(XuanWeekRankActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
				break;
			case FAILED:
				Toast.makeText(XuanWeekRankActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				process.setVisibility(View.GONE);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case 6001: {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				process.setVisibility(View.GONE);
				Toast.makeText(XuanWeekRankActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			}
		}

	};

	private Runnable loadListItems = new Runnable() {

		public void run() {
			try {
				// The request starts only after this one-second pause.
				Thread.sleep(1 * 1000);

				Message msg = new Message();
				String result = getData(mhollyphone);
				Log.i("hunter", "getdata****" + result);
				// A reply without a "success" key makes getString return null, so equals throws
				// and the generic catch posts 9000.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					// bazzlingRingResult is split on '|' and each entry on '#', with fields in the
					// order code, name, author, price, date, url. For example, "a|b|c#n#au#2#d#u"
					// gives three parts and one entry built from the third. An entry with fewer
					// than six '#' fields throws ArrayIndexOutOfBoundsException, which ends in
					// code 9000.
					String[] temp = JSON.parseObject(result).getJSONObject("returnDTO")
							.getString("bazzlingRingResult").split("\\|");
					weekList = new ArrayList<Xuanling>();
					// ring entries start at the third field
					for (int i = 2; i < temp.length; i++) {
						String[] temp1 = temp[i].split("#");
						Xuanling xuanling = new Xuanling();
						xuanling.setRingCode(temp1[0]);
						xuanling.setRingName(temp1[1]);
						xuanling.setRingAuthor(temp1[2]);
						xuanling.setRingPrice(temp1[3]);
						xuanling.setRingDate(temp1[4]);
						xuanling.setRingUrl(temp1[5]);
						weekList.add(xuanling);
					}
					msg.what = SHOW;
				} else {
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
				// Status 6001 reaches the UI with the exception's message as the toast text.
				// Other statuses are shown as a generic failure.
				if(e.getStatusCode() == 6001){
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
	 * Keeps the list it is given, which is weekList as it was when SHOW arrived.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Object> list;

		public EfficientAdapter(Context context, List list) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The click listener looks up weekList at this bind-time position; because recycled
			// rows are rebound, each bind installs a fresh listener.
			int cposition = position;
			ViewHolder holder;

			if (convertView == null) {
				// Inflated with attachToRoot false, because the ListView adds the row itself.
				convertView = mInflater.inflate(R.layout.rank_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
				holder.remark = (TextView) convertView.findViewById(R.id.list_item_remark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(((Xuanling) list.get(position)).getRingName());
			holder.title.setFocusable(false);
			holder.title.setFocusableInTouchMode(false);
			// Remark reads "author  price元  date", e.g. author "X", price "2", date "d" gives "X
			// 2元  d".
			holder.remark.setText(((Xuanling) list.get(position)).getRingAuthor() + "  "
					+ ((Xuanling) list.get(position)).getRingPrice() + "元" + "  "
					+ ((Xuanling) list.get(position)).getRingDate());
			holder.remark.setFocusable(false);
			holder.remark.setFocusableInTouchMode(false);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = connectivityManager.getActiveNetworkInfo();

					// Only a network whose type name is exactly "WIFI" plays straight away; no
					// active network or any other type asks for confirmation first.
					if (info != null && info.getTypeName().equals("WIFI")) {
						Xuanling tempXuanling = weekList.get(cposition);
						Intent it = new Intent(XuanWeekRankActivity.this, PlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", tempXuanling.getRingUrl());
						bundle.putString("ringtitle", tempXuanling.getRingName());
						bundle.putString("ringauthor", tempXuanling.getRingAuthor());
						bundle.putString("ringprice", tempXuanling.getRingPrice());
						bundle.putString("ringdate", tempXuanling.getRingDate());
						bundle.putString("ringcode", tempXuanling.getRingCode());
						it.putExtras(bundle);
						startActivity(it);
					} else {
						// The positive button starts the same PlayerActivity intent as the WIFI
						// branch, and the negative button only closes the dialog.
						AlertDialog dialog = new AlertDialog.Builder(XuanWeekRankActivity.this)
								.setTitle("炫铃试听会消耗流量，建议在WIFI下面使用").setMessage("继续使用吗?")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Xuanling tempXuanling = weekList.get(cposition);
										Intent it = new Intent(XuanWeekRankActivity.this,
												PlayerActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("url", tempXuanling.getRingUrl());
										bundle.putString("ringtitle", tempXuanling.getRingName());
										bundle.putString("ringauthor",
												tempXuanling.getRingAuthor());
										bundle.putString("ringprice",
												tempXuanling.getRingPrice());
										bundle.putString("ringdate", tempXuanling.getRingDate());
										bundle.putString("ringcode", tempXuanling.getRingCode());
										it.putExtras(bundle);
										startActivity(it);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
						dialog.show();
					}
				}
			});
			// Stores the same holder again, so the tag matches what the recycling branch reads
			// back.
			convertView.setTag(holder);
			return convertView;
		}
	}

	private String getData(Hollyphone hollyphone) throws MalformedURLException, IOException,
			HollyphoneException {
		// The server base address is joined with the query path and sent as a GET with phonenumber
		// and progcode.
		String url = Hollyphone.getSERVER() + "BazzlingRing/queryRingCategory";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("progcode", "0002");
		// Network and server failures surface here as exceptions, which loadListItems turns into
		// message codes.
		String rlt = hollyphone.request(XuanWeekRankActivity.this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * Caches a row's two TextViews so recycled rows skip findViewById; mTag is separate from the
	 * View tag and is not read in this class.
	 */
	public class ViewHolder {

		TextView title;
		TextView remark;

		protected Object mTag;

		/**
		 * Sets the tag.
		 * 
		 * @param tag
		 *            the new tag
		 */
		public void setTag(Object tag) {
			mTag = tag;
		}

	}
}
