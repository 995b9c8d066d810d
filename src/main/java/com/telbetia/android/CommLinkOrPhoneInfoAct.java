/*
 * Shows the entries of one category as a list that loads 10 rows per request while the user
 * scrolls. onCreate reads TypeId, type and title from the intent, adds a loading footer in init
 * and starts the first load. loadMoreListItems runs on a worker thread: it waits one second,
 * fetches the current page, updates totalCount and page, and posts the parsed rows to myHandler.
 * The handler appends them to items on the UI thread and removes the footer when every row has
 * arrived or a load fails. onScroll starts the next load when the footer comes into view and rows
 * remain. A type of "1" treats entries as phone numbers to call or share; any other type treats
 * them as links to open or share.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.CommLinkOrPhoneInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

public class CommLinkOrPhoneInfoAct extends ListActivity implements
		AbsListView.OnScrollListener {

	Hollyphone mhollyphone = Hollyphone.getInstance();
	private View process = null;
	private ListView listView = null;
	EfficientAdapter adapter;
	private final int SHOW = 9;
	/**
	 * These are message codes for myHandler; the worker also posts 6001 and 9000.
	 */
	private final int FAILED = 4444;
	/**
	 * The handler appends each loaded page here on the UI thread, and the adapter reads it.
	 */
	List<CommLinkOrPhoneInfo> items = new Vector<CommLinkOrPhoneInfo>();
	String typeId;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	boolean loadingMore = false;
	boolean loading = true;
	/**
	 * This is the next page to request, starting at 1; the worker advances it only when rows
	 * remain after the page it just loaded.
	 */
	int page = 1;
	/**
	 * It stays 0 until the first response, so onScroll's totalCount > items.size() test blocks
	 * scroll loads before the first page arrives.
	 */
	private int totalCount = 0;
	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	/**
	 * "1" selects the phone layout and dialog; any other value selects the link layout and dialog.
	 */
	String type = "";

	/**
	 * 功能：返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_list_layout);
		TextView title_tv = (TextView) findViewById(R.id.title);
		process = (View) findViewById(R.id.process);
		// The extras are expected to carry TypeId, type and title, as CommLinkActivity puts them.
		Bundle idBundle = getIntent().getExtras();
		typeId = idBundle.getString("TypeId");
		type = idBundle.getString("type");
		title_tv.setText(idBundle.getString("title"));
		adapter = new EfficientAdapter(CommLinkOrPhoneInfoAct.this);
		listView = this.getListView();
		listView.setItemsCanFocus(false);
		setListAdapter(adapter);
		
		// init adds the footer and then sets the adapter on the list again, so the list is bound
		// with the footer already in place.
		init();
		// The first page loads here; later pages are started by onScroll, which checks this same
		// mThread to see whether a load is still running.
		mThread = new Thread(null, loadMoreListItems);
		mThread.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private Thread mThread = null;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

	/**
	 * Builds the footer: a progress bar and a loading label side by side, centered, added below
	 * the list rows.
	 */
	private void init() {
		// 底部加载提示栏
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView textView = new TextView(this);
		textView.setText(R.string.loadinfo);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		// 将加载提示栏添加到listview底部
		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item, parent,
						false);
				// Creates a ViewHolder and store references to the children
				// views
				// we want to keep track of.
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
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			if (type.equals("1")) {
				holder.title.setText(items.get(position)
						.getContent());
				holder.img
						.setBackgroundResource(R.drawable.commlisticon);
				holder.con.setVisibility(View.GONE);
				holder.tvNum.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder.title.setText(items.get(position)
						.getContent());
				holder.con.setText(items.get(position)
						.getHiddenValue());
				holder.img
						.setBackgroundResource(R.drawable.commlisticon);
				holder.tvNum.setVisibility(View.GONE);
				convertView.setTag(holder);
			}

			return convertView;
		}
	}

	public class ViewHolder {
		TextView title;
		TextView con;
		ImageView img;
		protected Object mTag;
		TextView tvNum;

		public void setTag(Object tag) {
			mTag = tag;
		}
	}

	/**
	 * 功能：接口调用
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	private String getData(Hollyphone hollyphone, int page, int pageSize)
			throws MalformedURLException, IOException, HollyphoneException {
		// GET parameters are typeId, a fixed mobileTeleNo of "111", and the page size and number
		// as strings; for example page 2 of size 10 sends pageNum=2, numPerPage=10.
		String url = Hollyphone.getSERVER()
				+ "commonLinkOrPhoneDetails/searchLinkOrPhoneDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("typeId", typeId);
		bundle.add("mobileTeleNo", "111");
		bundle.add("numPerPage", String.valueOf(pageSize));
		bundle.add("pageNum", String.valueOf(page));
		String rlt = hollyphone.request(this, url, bundle, "GET", null);

		return rlt;
	}

	/**
	 * 功能：点击列表项弹出操作对话框
	 */
	@Override
	protected void onListItemClick(final ListView list, View v, int position,
			long id) {
		final CommLinkOrPhoneInfo info = (CommLinkOrPhoneInfo) list
				.getItemAtPosition(position);
		// 点击底部加载栏时没有数据项
		if (info == null)
			return;
		// Phone entries get a list dialog from navinfo_dialog_array, where index 0 dials and index
		// 1 shares.
		if (type.equals("1")) {
			menuDialog = new AlertDialog.Builder(this)
					.setTitle(info.getContent())
					.setItems(R.array.navinfo_dialog_array,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:// 电话拨打
										// ACTION_CALL places the call directly, using the hidden
										// value as the number, and needs the CALL_PHONE
										// permission.
										Intent it = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ info.getHiddenValue()));
										startActivity(it);
										break;

									case 1:
										String name;

										name = info.getContent();
										String value = info.getHiddenValue();
										// The template is split on '#' and needs at least two '#'
										// to give three parts; for example "A#B#C" yields "A" +
										// name + "B" + value + "C". Uri.decode then turns percent
										// escapes into characters.
										String[] temp = getString(
												R.string.cPhoneSharePro).split(
												"#");

										String msg = temp[0] + name + temp[1]
												+ value + temp[2];

										Intent intent1 = new Intent(
												Intent.ACTION_SEND);
										intent1.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"分享");
										intent1.putExtra(
												android.content.Intent.EXTRA_TEXT,
												Uri.decode(msg));
										intent1.setType("text/plain");
										// NEW_TASK lets the chooser start as its own task.
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent1);
										break;
									}
								}
							}).create();

			menuDialog.show();
		} else {
			// Link entries get a message dialog whose negative button opens the hidden value as a
			// URI with ACTION_VIEW and whose positive button shares it.
			menuDialog = new AlertDialog.Builder(this)
					.setTitle(info.getContent() + info.getHiddenValue())
					.setMessage(R.string.cLinkNotice)
					.setNegativeButton("前往",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri.parse(info.getHiddenValue());
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}
							})
					.setPositiveButton("分享",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String name = info.getContent();
									String value = info.getHiddenValue();
									// This builds the share text the same way as the phone case,
									// but from the cLinkSharePro template.
									String[] temp = getString(
											R.string.cLinkSharePro).split("#");

									String msg = temp[0] + name + temp[1]
											+ value + temp[2];

									Intent intent1 = new Intent(
											Intent.ACTION_SEND);
									intent1.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											"分享");
									intent1.putExtra(
											android.content.Intent.EXTRA_TEXT,
											Uri.decode(msg));
									intent1.setType("text/plain");
									intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent1);
								}
							}).create();

			menuDialog.show();
		}
	}

	/**
	 * The handler is created as a field while the activity is built on the UI thread, so
	 * handleMessage runs there; every write to items happens here.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				try {

					// msg.obj is the list of rows the worker parsed for one page.
					items.addAll((List<CommLinkOrPhoneInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					// With totalCount 23, the footer goes after the third page, once 10 + 10 + 3
					// rows reach 23.
					if (totalCount == items.size())// 去除加载条
						listView.removeFooterView(loadingLayout);
					process.setVisibility(View.GONE);

				} catch (Exception e) {

				}
				break;
			case 6001:
				process.setVisibility(View.GONE);
				// Every error branch removes the footer so the loading indicator no longer shows
				// after a failed load.
				listView.removeFooterView(loadingLayout);
				Toast.makeText(CommLinkOrPhoneInfoAct.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;

			case 9000:
				if (process.isShown())
					process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(CommLinkOrPhoneInfoAct.this, R.string.nodata,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				if (process.isShown())
					process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(CommLinkOrPhoneInfoAct.this,
						R.string.load_data_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int first, int count, int total) {

		// total includes the footer row. For example, with 10 rows plus the footer total is 11,
		// and first 5 with count 6 triggers a load. onScroll fires repeatedly, so the isAlive
		// and pending-SHOW checks keep to one load at a time.
		if (first + count == total && totalCount > items.size())
			if (mThread == null || (!mThread.isAlive() && !myHandler.hasMessages(SHOW))) {

				mThread = new Thread(loadMoreListItems);
				mThread.start();

			}

	}

	/**
	 * Scroll state is ignored; loading depends only on onScroll positions.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private Runnable loadMoreListItems = new Runnable() {
		public void run() {
			try {
				// The worker waits one second before every request, including the first.
				Thread.sleep(1000);
				Message msg = new Message();
				// 分页查询常用链接或电话明细
				String result = getData(mhollyphone,page, 10);

				// 判断接口调用成功
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					JSONArray list = JSON.parseObject(result)
							.getJSONObject("returnDTO")
							.getJSONArray("commonLinkOrPhoneDetailsList");
					// totalCount is read from the top level of the response, not from returnDTO,
					// and is overwritten on every page.
					totalCount = JSON.parseObject(result).getIntValue(
							"totalCount");
					CommLinkOrPhoneInfo info = null;
					JSONObject InfoObject = null;
					List<CommLinkOrPhoneInfo> loaded = new Vector<CommLinkOrPhoneInfo>();
					for (int i = 0; i < list.size(); i++) {
						InfoObject = list.getJSONObject(i);
						info = JSON.toJavaObject(InfoObject,
								CommLinkOrPhoneInfo.class);
						loaded.add(info);
					}
					// With totalCount 23, 10 rows already shown and 10 loaded, 23 > 20, so page
					// becomes 3; on the last page it stays unchanged.
					if (totalCount > items.size() + loaded.size()) {
						page++;
					}
					// The rows are handed to the handler instead of being added here, so items
					// changes only on the UI thread.
					msg.obj = loaded;
					msg.what = SHOW;
				} else {
					msg.what = FAILED;
				}
				myHandler.sendMessage(msg);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				myHandler.sendEmptyMessage(FAILED);
			} catch (IOException e1) {
				e1.printStackTrace();
				myHandler.sendEmptyMessage(FAILED);
			}catch (HollyphoneException e1) {
				// Status 6001 posts its own message, and any other status posts the general
				// failure.
				if(e1.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e1.getMessage();
					myHandler.sendMessage(msg);
        		} else {
					myHandler.sendEmptyMessage(FAILED);
				}
				e1.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch(Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what=9000;
        		myHandler.sendMessage(msg);
			}
		}
	};

}
