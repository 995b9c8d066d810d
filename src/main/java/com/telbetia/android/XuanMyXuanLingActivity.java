/*
 * Lists the ring tones a user owns, shows which one is the default, and lets the user make a tone
 * the default or delete it. onCreate reads the phone number from the login preferences and starts
 * two worker threads, one fetching the whole tone list and one fetching the default tone. Each
 * worker calls a synchronous request helper, parses the JSON reply with fastjson, stores the
 * result in shared fields such as myxuanlingList or defaultRing, and posts a code to myHandler,
 * which updates the views on the main thread. Tapping a row opens a menu; the chosen action copies
 * the row's tone code into the tonecode field before its worker starts, because the worker reads
 * that field.
 */
package com.telbetia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.UserXuanling;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class XuanMyXuanLingActivity extends Activity {
	
	private ListView xuanlingListview;
	private View process;
	/**
	 * Replaced wholesale by loadAll on a worker thread; the row positions from the list view and
	 * from msg.arg1 index straight into it.
	 */
	private List<UserXuanling> myxuanlingList;
	private EfficientAdapter adapter;
	private TextView defaulTextView;
	private ImageButton refreshButton;
	private ProgressDialog proDialog;

	private AlertDialog menuDialog;
	/**
	 * Message codes handled by myHandler; the codes 6001 and 9000 are used as literals alongside
	 * these.
	 */
	private final int SHOW = 1;
	private final int SUCCESS=2;
	private final int FAILED=3;
	private final int DEFAULT=4;
	private final int DELETE=5;

	
	
	/**
	 * Position of the row being deleted, handed back to the handler as msg.arg1.
	 */
	private int deleteNo;
	private String phonenumString = "";
	/**
	 * Name shown in the title view; a worker writes it before posting DEFAULT so the handler reads
	 * the new value.
	 */
	private String defaultRing="";
	/**
	 * Name of the tone picked in the menu, copied into defaultRing only when setting the default
	 * succeeds.
	 */
	private String defaultSetString="";
	private String deleteRingType="";
	/**
	 * Shared between the menu click and the worker threads; whichever value is here when a worker
	 * runs is the one sent.
	 */
	private String tonecode="";
	Hollyphone mhollyphone=Hollyphone.getInstance();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myxuanling_layout);
		SharedPreferences sPreferences = this.getSharedPreferences(
				Login.LOGIN_INFO, Context.MODE_PRIVATE);
		// Falls back to an empty string when no UserNo is stored; every request sends this value
		// as the phonenumber parameter.
		phonenumString = sPreferences.getString("UserNo", "");
		iniView();
		// Both loads run in parallel; loadAll waits 1 s and loadDefault 2 s before sending its
		// request.
		Thread thread = new Thread(loadAll);
		thread.start();
		Thread loadDefaultThread = new Thread(loadDefault);
		loadDefaultThread.start();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking needs the onResume and onPause calls paired in every activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private void iniView() {
		xuanlingListview = (ListView) findViewById(R.id.myxuanling_list);
		process = (View) findViewById(R.id.process);
		defaulTextView = (TextView) findViewById(R.id.myxuanling_title_txt);
		refreshButton = (ImageButton) findViewById(R.id.myxuanling_refresh);
		refreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the spinner again; the SHOW, SUCCESS, FAILED, 6001 and 9000 cases in the
				// handler hide it.
				process.setVisibility(View.VISIBLE);
				Thread thread = new Thread(loadAll);
				thread.start();
				Thread loadDefaultThread = new Thread(loadDefault);
				loadDefaultThread.start();
			}
		});
		// The adapter that finally backs the list view is built in the SHOW case, once loadAll has
		// filled the list.
		adapter = new EfficientAdapter(this, myxuanlingList);
		xuanlingListview
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Menu entries come from R.array.owned_array; position is the tapped row,
						// captured for the choice handler below.
						menuDialog = new AlertDialog.Builder(
								XuanMyXuanLingActivity.this).setTitle("联通炫铃")
								.setItems(
										R.array.owned_array,
										new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												// The first entry sets the default and the second
												// deletes the tone; the last closes the menu.
												case 0:
													// Stays up until the DEFAULT, FAILED or DELETE case
													// dismisses it; the back key closes it early without
													// stopping the worker.
													proDialog = ProgressDialog
															.show(XuanMyXuanLingActivity.this,
																	getString(R.string.update_txt1),
																	getString(R.string.update_txt2));
													proDialog
															.setOnKeyListener(new OnKeyListener() {

																@Override
																public boolean onKey(
																		DialogInterface dialog,
																		int keyCode,
																		KeyEvent event) {
																	if (keyCode == KeyEvent.KEYCODE_BACK
																			&& event.getRepeatCount() == 0) {
																		dialog.dismiss();
																	}

																	// Returning false leaves the key for the dialog's
																	// normal handling.
																	return false;
																}
															});
													// Both fields must be set before the thread starts,
													// since setDefault reads them from the activity.
													tonecode=myxuanlingList.get(position).getRingCode();
													defaultSetString=myxuanlingList.get(position).getRingName();
													Thread th = new Thread(
															setDefault);

													th.start();
													break;
												case 1:
													deleteNo=position;
													tonecode=myxuanlingList.get(position).getRingCode();
													new Thread(deleteRing).start();
													break;
												default:
													break;
												}
											}
										}).create();
						menuDialog.show();
					}
				});
	}
	
	/**
	 * 设置默认铃音的请求体（同步请求）
	 */
	private String setDefault(Hollyphone hollyphone,String tonecode) throws MalformedURLException, IOException,
			HollyphoneException {
		// The request helpers run synchronously on the calling thread, so only the worker
		// runnables call them; each returns the string from hollyphone.request, which the caller
		// parses as JSON. This one sends a GET with the phone number, the tone code and an empty
		// description.
		String url = Hollyphone.getSERVER() + "BazzlingRing/setTone";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("tonecode", tonecode);
		bundle.add("description", "");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * 获取默认铃音的请求体（同步请求）
	 */
	private String getMyDefault(Hollyphone hollyphone) throws MalformedURLException, IOException,
			HollyphoneException {
		// Queries the default tone using only the phone number.
		String url = Hollyphone.getSERVER() + "BazzlingRing/queryDefaultRing";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * 删除铃音的请求体（同步请求）
	 */
	private String deleteRing(Hollyphone hollyphone,String tonecode) throws MalformedURLException, IOException,
			HollyphoneException {
		// Removes a tone from the user's library, identified by the phone number and the tone
		// code.
		String url = Hollyphone.getSERVER() + "BazzlingRing/deleteTone";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("tonecode", tonecode);
		bundle.add("ringtype", deleteRingType);//不传入铃音类型
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * 查询用户所有铃音（同步请求）
	 */
	private String getMyAll(Hollyphone hollyphone) throws MalformedURLException, IOException,
			HollyphoneException {
		// Fetches the user's whole tone library as one string that loadAll splits into entries.
		String url = Hollyphone.getSERVER() + "BazzlingRing/queryToneLib";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * Keeps a reference to the given list rather than a copy, and casts each item to UserXuanling
	 * when it builds a row.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Object> list;

		public EfficientAdapter(Context context, List l) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.list = l;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids shift after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, parent,
						false);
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
			holder.title.setText(((UserXuanling) list.get(position)).getRingName());
			// Child views are made unfocusable so a tap reaches the list view's item click
			// listener rather than the child.
			holder.title.setFocusable(false);
			// Only the title and the icon show; the content and number views of the shared row
			// layout are hidden.
			holder.con.setVisibility(View.GONE);
			holder.tvNum.setVisibility(View.GONE);
			holder.title.setFocusableInTouchMode(false);
			holder.img.setBackgroundResource(R.drawable.xuan_ring_icon);
			holder.img.setFocusable(false);
			holder.img.setFocusableInTouchMode(false);
			convertView.setTag(holder);

			return convertView;
		}
	}

	/**
	 * Holds the child views of one row so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		protected Object mTag;
		TextView con;
		TextView tvNum;
		ImageView img;
		TextView title;

		public void setTag(Object tag) {
			mTag = tag;
		};
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				try {
					// A new adapter is needed because loadAll built a new list object that the old
					// adapter does not hold.
					adapter = new EfficientAdapter(XuanMyXuanLingActivity.this,
							myxuanlingList);
					xuanlingListview.setAdapter(adapter);
					process.setVisibility(View.GONE);
				} catch (Exception e) {

				}

				break;
			case SUCCESS:
				process.setVisibility(View.GONE);
				break;
			case FAILED:
				// proDialog is null until a menu action has shown it, hence the check.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(XuanMyXuanLingActivity.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
				process.setVisibility(View.GONE);
				break;
			case DEFAULT:
				// Reached both from the initial load and from a successful set, so the title and
				// toast show whichever name was stored last.
				defaulTextView.setText(defaultRing);
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(XuanMyXuanLingActivity.this, "默认炫铃"+defaultRing,
						Toast.LENGTH_SHORT).show();
				break;
			case DELETE:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// This works without a new adapter because the row is removed here from the
				// same list object the adapter holds.
				myxuanlingList.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			// A HollyphoneException with status 6001 puts its message into msg.obj, which is shown
			// as is.
			case 6001:
				process.setVisibility(View.GONE);
				Toast.makeText(XuanMyXuanLingActivity.this, msg.obj.toString(), Toast.LENGTH_LONG)
				.show();
				break;
			// Posted when any other exception is thrown, such as a reply without a success field
			// or with too few fields.
			case 9000:
				process.setVisibility(View.GONE);
				Toast.makeText(XuanMyXuanLingActivity.this, R.string.nodata, Toast.LENGTH_LONG)
				.show();
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable deleteRing = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			String result;
			try {
				result = deleteRing(mhollyphone,tonecode);

				JSONObject object = JSON.parseObject(result);
				// Success is the string "true"; any other value, including "false", is treated as
				// a failure.
				if (object.getString("success").equals("true")) {
					// The position deleteNo travels with DELETE, and the handler removes that
					// row on the main thread.
					defaultRing=defaultSetString;
					msg.what = DELETE;
					msg.arg1 = deleteNo;

				} else {
					msg.what = FAILED;
				}

				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				msg.what = FAILED;
				myHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = FAILED;
				myHandler.sendMessage(msg);
			} catch (HollyphoneException e) {
				// Only status 6001 shows the server's text; every other status shows the generic
				// failure toast.
				if(e.getStatusCode()==6001){
					msg.what=6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					msg.what = FAILED;
					myHandler.sendMessage(msg);
				}
				e.printStackTrace();

			}catch (Exception e) {
				e.printStackTrace();
				msg.what=9000;
				myHandler.sendMessage(msg);
			}
		}
	};

	private Runnable setDefault = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			String result;
			try {
				result = setDefault(mhollyphone,tonecode);

				JSONObject object = JSON.parseObject(result);
				if (object.getString("success").equals("true")) {
					defaultRing=defaultSetString;
					msg.what = DEFAULT;
				} else {
					msg.what = FAILED;
				}

				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				msg.what = FAILED;
				myHandler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				msg.what = FAILED;
				myHandler.sendMessage(msg);
			} catch (HollyphoneException e) {
				if(e.getStatusCode()==6001){
					msg.what=6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					msg.what = FAILED;
					myHandler.sendMessage(msg);
				}
				e.printStackTrace();

			}catch (Exception e) {
				e.printStackTrace();
				msg.what=9000;
				myHandler.sendMessage(msg);
			}
		}
	};

	private Runnable loadDefault = new Runnable() {

		@Override
		public void run() {
			try {
				// Waits 2 s before querying the default tone.
				Thread.sleep(2000);
				Message msg = new Message();
				String result;
				
					result = getMyDefault(mhollyphone);

					JSONObject object = JSON.parseObject(result);
					if (object.getString("success").equals("true")) {
						String td = JSON.parseObject(result)
								.getJSONObject("returnDTO")
								.getString("bazzlingRingResult");
						// entries are separated by '|', fields within an entry by '#'
						String[] temp = td.split("\\|");
						String[] temp1 = temp[1].split("#");
						defaultRing=temp1[1];
						msg.what = DEFAULT;
					} else {
						msg.what = FAILED;
					}
					myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				if(e.getStatusCode()==6001){
					Message msg = new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}
				e.printStackTrace();

			}catch (InterruptedException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what=9000;
				myHandler.sendMessage(msg);
			}
		}
	};

	private Runnable loadAll = new Runnable() {

		@Override
		public void run() {
			try {
				// Waits 1 s before fetching the library.
				Thread.sleep(1000);
				Message msg = new Message();
				String result;
				
					result = getMyAll(mhollyphone);

					JSONObject object = JSON.parseObject(result);
					if (object.getString("success").equals("true")) {
						String td = JSON.parseObject(result)
								.getJSONObject("returnDTO")
								.getString("bazzlingRingResult");
						String[] temp = td.split("\\|");
						// A new list object on each load, which is why SHOW builds a new adapter
						// instead of notifying the old one.
						myxuanlingList = new ArrayList<UserXuanling>();
						// Starts at 1 to skip the part before the first '|'. Example:
						// "x|N1#C1#T1|N2#C2#T2" yields two tones, (N1, C1, T1) and (N2, C2, T2).
						// An entry with fewer than three '#' fields throws, and that leads to code
						// 9000.
						for (int i = 1; i < temp.length; i++) {
							String[] temp1 = temp[i].split("#");
							UserXuanling xuanling = new UserXuanling();
							xuanling.setRingName(temp1[0]);
							xuanling.setRingCode(temp1[1]);
							xuanling.setRingType(temp1[2]);
							myxuanlingList.add(xuanling);
						}
						msg.what = SHOW;
					} else {
						msg.what = FAILED;
					}
					myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Unlike the other workers, this one posts FAILED with an empty message, since the
				// handler needs only the code.
				myHandler.sendEmptyMessage(FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(FAILED);
			} catch (HollyphoneException e) {
				if(e.getStatusCode()==6001){
					Message msg = new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					myHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();

			}catch (InterruptedException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what=9000;
				myHandler.sendMessage(msg);
			}
		}
	};
}
