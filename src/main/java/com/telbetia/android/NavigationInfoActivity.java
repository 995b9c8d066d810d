/*
 * Shows a paged list of entries fetched from the server and lets the user call or share any entry.
 * A background thread runs loadMoreListItems, which calls getData for one page, parses the JSON
 * and posts a Message to myHandler. On the UI thread the handler appends the rows to
 * navigationInfos, refreshes EfficientAdapter and manages the footer spinner. onScroll starts the
 * next fetch when the user reaches the end. The loader thread writes page, totalCount and typeId,
 * and the UI thread reads them; the shared row list itself is changed only on the UI thread.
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
import com.telbetia.android.resource.NavigationInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * As a scroll listener, the activity drives paging from onScroll.
 */
public class NavigationInfoActivity extends ListActivity implements
		AbsListView.OnScrollListener {
	EfficientAdapter adapter;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private String userNum = "";
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private View process = null;
	List<NavigationInfo> navigationInfos = new Vector<NavigationInfo>();

	/**
	 * Message codes: SHOW carries a page of rows. FAILED has no case of its own and falls into the
	 * handler's default branch.
	 */
	private final int SHOW = 9;
	private final int FAILED = 4444;

	boolean loadingMore = false;
	boolean loading = true;
	/**
	 * The next page number to request, starting at 1. The loader advances it only when more rows
	 * remain on the server.
	 */
	int page = 1;
	/**
	 * Set from each server response. While it is 0, onScroll never starts a fetch, so only the
	 * first load in onCreate can run.
	 */
	private int totalCount = 0;
	private ListView listView = null;
	private String CustomerBrand = "";

	private Thread mThread = null;
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	
	/**菜单对象***/
	AlertDialog menuDialog;
	GridView menuGrid;
	View menuView;
	String typeId ;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; super still gets the key event afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 每个消息在方法中都只处理很简单的业务
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				try {
					// 重新设置绑定
					navigationInfos.addAll((List<NavigationInfo>) msg.obj);
					adapter.notifyDataSetChanged();
					// With 25 rows on the server and pages of 10, the third SHOW brings the count
					// to 25 == 25 and the footer goes away.
					if (totalCount == navigationInfos.size()) {
						// 数据已全部加载，移除底部加载视图
						listView.removeFooterView(loadingLayout);
					}
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;
			// Posted by the loader's catch-all branch, for example when the response is not JSON
			// or lacks the expected fields.
			case 9000: // empty
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(NavigationInfoActivity.this, R.string.nodata,
						Toast.LENGTH_LONG).show();
				break;
			case 6001:
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(NavigationInfoActivity.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				// Handles FAILED and any other unmatched code by hiding the spinner and the
				// footer, then showing a generic failure toast.
				if (process.isShown()) {
					process.setVisibility(View.GONE);
				}
				listView.removeFooterView(loadingLayout);
				Toast.makeText(NavigationInfoActivity.this,
						R.string.load_data_failed, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * This runs on a background thread. It fetches one page and reports the outcome to
	 * myHandler, which appends the rows to navigationInfos.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		public void run() {

			try {
				// Each fetch waits one second first. If the thread is interrupted here, no message
				// is posted, so the spinner stays visible.
				Thread.sleep(1000);
				Message msg = new Message();
				// typeId must be set before getData, which sends it as a query parameter.
				typeId = "ff808081399b05ec01399e1e21730005";
				String result = getData(mhollyphone, page, 10);
				// If "success" is missing, getString returns null and equals throws. The catch-all
				// then reports 9000.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					// 取得记录
					JSONArray list = JSON.parseObject(result)
							.getJSONObject("returnDTO").getJSONArray(
									"ivrTypeDetailList");
					// The total comes from the top level of the response, while the rows come from
					// inside returnDTO.
					totalCount = JSON.parseObject(result).getIntValue("totalCount");
					NavigationInfo sms;
					List<NavigationInfo> rows = new Vector<NavigationInfo>();
					for (int i = 0; i < list.size(); i++) {
						JSONObject smsObject = list.getJSONObject(i);
						sms = JSON.toJavaObject(smsObject, NavigationInfo.class);
						rows.add(sms);
					}
					// navigationInfos does not yet include these rows, because SHOW is still
					// unsent. Example: total 25, 0 held, 10 fetched gives 25 > 10, so page becomes
					// 2. Later, 20 held plus 5 fetched gives 25 > 25, which is false, so page
					// stays.
					if (totalCount > navigationInfos.size() + rows.size()) {
						page++;
					}
					msg.what = SHOW;
					msg.obj = rows;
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
				// Status 6001 shows the server's text as the toast. Other statuses, like the IO
				// errors above, post FAILED.
				if(e.getStatusCode()==6001){
					Message msg = new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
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

	private Runnable returnRes = new Runnable() {

		public void run() {
			process.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			loading = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_list_layout);
		// The progress view stays visible until the first message is handled.
		process = findViewById(R.id.process);
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.title_10010);
		CustomerBrand = this.getSharedPreferences(Login.LOGIN_INFO, 0)
				.getString("CustomerBrand", "");
		
		adapter = new EfficientAdapter(this);
		listView = getListView();
		listView.setItemsCanFocus(false);
		setListAdapter(adapter);
		// The footer has to exist before the first fetch can report, because every handler branch
		// may remove it.
		init();
		// Starts the first page load. Later pages are started only from onScroll.
		mThread = new Thread(null, loadMoreListItems);
		mThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * This adapter reads the shared list navigationInfos, which is appended to on the UI thread
	 * when SHOW arrives. The list is redrawn only then.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The count excludes the footer; the ListView adds the footer row around this adapter.
		 */
		public int getCount() {
			return navigationInfos.size();
		}

		public Object getItem(int position) {
			return navigationInfos.get(position);
		}

		public long getItemId(int position) {
			// The row id is its position in navigationInfos.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when the list has no recycled view. Otherwise the cached
			// holder avoids repeated findViewById calls.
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
			// Bind the data efficiently with the holder.
			holder.title.setText(navigationInfos.get(position).getBusinessName());
			holder.con.setText(navigationInfos.get(position).getCallNumber());
			holder.img.setBackgroundResource(R.drawable.navlisticon);
			// The number badge is always hidden in this list.
			holder.tvNum.setVisibility(View.GONE);
			convertView.setTag(holder);
			return convertView;
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Builds the footer: a spinner and a "loading" label centred in a horizontal row.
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
		listView.addFooterView(loadingLayout);
		// The adapter is set again after the footer is added, so the list is rebuilt with the
		// footer row.
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * Builds a GET request for one page of numPerPage rows of the current typeId. It returns the
	 * raw response body, and request errors propagate to the loader.
	 */
	private String getData(Hollyphone hollyphone, int pageNum, int numPerPage)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER()
				+ "ivrTypeDetailManager/queryIVRTypeDetail";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("typeId", typeId);
		bundle.add("numPerPage", String.valueOf(numPerPage));
		bundle.add("pageNum", String.valueOf(pageNum));
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * Returns true when a UserNo is stored. Otherwise it opens Login with a "from" extra naming
	 * this screen and returns false.
	 */
	private boolean checkUser() {
		boolean boo = false;
		userNum = this.getSharedPreferences(Login.LOGIN_INFO, 0).getString(
				"UserNo", "");
		if (userNum.equals("")) {
			// 带回来的页面Intent
			Intent it = new Intent(this, Login.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "navigationInfoActivity");
			it.putExtras(bundle);
			startActivity(it);
		} else {
			boo = true;
		}
		return boo;
	}

	/**
	 * Caches a row's child views. Its own setTag stores mTag and is separate from the row View's
	 * tag.
	 */
	public class ViewHolder {
		TextView title;
		TextView con;
		ImageView img;
		TextView tvNum;
		protected Object mTag;

		public void setTag(Object tag) {
			this.mTag = tag;
		}
	}
 
	@Override
	protected void onListItemClick(final ListView l, View v, final int position,
			long id) {
			try {
				// A footer click yields null here. The resulting exception is caught below, so no
				// dialog appears.
				final NavigationInfo info = (NavigationInfo) l.getItemAtPosition(position);
				menuDialog = new AlertDialog.Builder(NavigationInfoActivity.this)
				.setTitle(info.getBusinessName())
				.setItems(R.array.navinfo_dialog_array, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The indexes follow navinfo_dialog_array: 0 dials the entry's number, 1
						// shares its name and number as text.
						switch (which) {
						case 0:
							Map<String, String> call = new HashMap<String, String>();
							call.put("phonenumber", info.getCallNumber());
							try {
								MobclickAgent.onEvent(NavigationInfoActivity.this, "callfast", info.getCallNumber());
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// ACTION_CALL dials directly. Any failure to start the call is
								// silently ignored.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + info.getCallNumber()));
								NavigationInfoActivity.this.startActivity(intent);
							} catch (Exception e) {
							}
							break;
						case 1:
							String name = info.getBusinessName();
							String value = info.getCallNumber();
							String naviSharePro = getString(R.string.naviSharePro);
							// The resource splits on "#" into three pieces, with the name and
							// number inserted between them: "A#B#C" becomes A + name + B + number
							// + C.
							String[] temp = naviSharePro.split("#");
							String msg = Uri.decode(temp[0]) + name + Uri.decode(temp[1]) + value + Uri.decode(temp[2]);
							Intent it = new Intent(Intent.ACTION_SEND);
							it.putExtra(Intent.EXTRA_SUBJECT, "分享");
							// The resource parts are URL-decoded, so percent escapes in the resource
							// text become plain characters.
							it.putExtra(Intent.EXTRA_TEXT, msg);
							it.setType("text/plain");
							// NEW_TASK makes the share chooser's target start in its own task.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
							break;
						}
					}
				}
					
				).create();
				menuDialog.show();
			} catch (Exception e) {
			
			}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the last row, counting the footer, is visible and the
		// server reported more rows than are held. A new loader thread starts only if none is
		// running and no fetched page waits in SHOW, so one page is fetched at a time.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalCount > navigationInfos.size())) {
			if ((mThread == null || !mThread.isAlive()) && !myHandler.hasMessages(SHOW)) {
				mThread = new Thread(loadMoreListItems);
				mThread.start();
			}
		}

	}

	/**
	 * Scroll state changes need no handling; paging depends only on positions in onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
