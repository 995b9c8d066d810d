/*
 * Shows a paged list of SMS entries for one type, fetching ten rows per request on a background
 * thread and handing them to the UI thread through a Handler. onCreate reads the type id, attaches
 * the adapter and a loading footer, and starts the first load. onScroll starts each later load,
 * but only when the bottom is reached, the server reports more rows, no load thread is alive and
 * no SHOW message is waiting. The handler appends rows to smsList, refreshes the adapter and drops
 * the footer when all rows are held or a load fails. Tapping a row offers adding the entry to the
 * user's custom list (after a login check) or sharing it as text.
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
import com.telbetia.android.resource.Sms;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SmsListActivity extends ListActivity implements AbsListView.OnScrollListener {
	
	EfficientAdapter adapter;
	/**
	 * Rebuilt on every row tap, so it always refers to the latest dialog.
	 */
	AlertDialog menuDialog;// menu菜单Dialog
	GridView menuGrid;
	View menuView;
	/**
	 * Shared request client used by the page loads and the add requests.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();
	/**
	 * Rows are appended and read by the adapter on the UI thread; the load thread reads the size. Vector
	 * synchronizes each single call.
	 */
	List<Sms> smsList = new Vector<Sms>();
	/**
	 * Filled by checkUser from the login preferences and read by the add thread; an empty value
	 * means nobody is logged in.
	 */
	private String userNum = "";
	
	private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    /**
     * Message codes for the handler; the load thread also posts the literal codes 6001 and 9000.
     */
    private final int SHOW = 9;
    private final int SUCCESS = 2;
    private final int FAILED = 3;
    private final int LOADFAILED = 4444;//加载失败
    private ListView listView = null;
    boolean loadingMore = false;
    boolean loading = true;
    /**
     * Next page to request; only the load thread advances it.
     */
    int page = 1;// 页码默认为1
    /**
     * Total rows reported by the server; it stays 0 until the first reply, so onScroll starts no
     * load before then.
     */
    int totalCount = 0;
    String typeId;//smsType的id，
    private View process = null;//加载圈
    /**
     * Current load thread; onScroll checks isAlive on it so that only one load runs at a time.
     */
    private Thread mThread = null;
    private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Finishes on back, then still passes the key to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_list_layout);
		process = (View)findViewById(R.id.process);
		((TextView)findViewById(R.id.title)).setText(R.string.title_sms);
		
		// The launching intent must carry a smsTypeId extra, as SmsTypeActivity's row click
		// supplies; every page request sends it.
		typeId = this.getIntent().getExtras().getString("smsTypeId");
		adapter = new EfficientAdapter(this);
		listView = getListView();
		listView.setItemsCanFocus(false);
		
		setListAdapter(adapter);	
		// Needs listView assigned first, because it adds the footer to it and registers the scroll
		// listener.
		init();
		
		// The first page is requested at once, since onScroll will not start a load while
		// totalCount is 0.
		mThread = new Thread(null, loadMoreListItems);
		mThread.start();
		
	}
	
	protected void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Builds the footer, a centred row with a spinner and loading text; this footer is what the
	 * handler removes once loading ends.
	 */
	private void init(){
		LinearLayout loadingLayout1 = new LinearLayout(this);
		loadingLayout1.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		loadingLayout1.addView(progressBar, mLayoutParams);
		TextView loadingTextView = new TextView(this);
		loadingTextView.setText(R.string.loadinfo);
		loadingTextView.setGravity(Gravity.CENTER_VERTICAL);
		loadingLayout1.addView(loadingTextView, FFlayoutParams);
		loadingLayout1.setGravity(Gravity.CENTER);
	
		//添加一个显示正在加载的进度条
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(loadingLayout1, mLayoutParams);	
		loadingLayout.setGravity(Gravity.CENTER);
		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);		
	}
    
	/**
	 * Each run requests page `page` with 10 rows and posts either SHOW with the parsed rows or a
	 * failure code. Example with a total of 25: run one fetches page 1, 0+10<25 so page becomes 2;
	 * run two has 10+10<25 so page becomes 3; run three gets 5 rows, 20+5 is not above 25, page
	 * stays 3 and the handler sees 25 rows and removes the footer.
	 */
	private Runnable loadMoreListItems = new Runnable() {
		@Override
		public void run() {
			try {
				// One-second pause before each request; an interrupt here lands in the
				// InterruptedException branch, which posts nothing.
				Thread.sleep(1000);
				Message msg = new Message();
				String result = getData(mhollyphone, page, 10);//默认加载10条数据
				// A reply without a success field makes getString return null and fails here,
				// ending in the 9000 branch.
				if(JSON.parseObject(result).getString("success").equals("true")){
					JSONArray list = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("smsBusinessTypeDetailsList");
					// Read from the top level of the reply, not from returnDTO; written on this
					// thread and read on the UI thread.
					totalCount = JSON.parseObject(result).getIntValue("totalCount");
					List<Sms> rows = new ArrayList<Sms>();
					for(int i=0;i<list.size();i++){
						JSONObject smsObject = list.getJSONObject(i);
						Sms sms = JSON.toJavaObject(smsObject, Sms.class);
						rows.add(sms);
					}
					
					// smsList does not yet hold this batch, since the handler appends it later, so
					// the new rows are added to the count by hand.
					if(totalCount > smsList.size() + rows.size()){
						page++;
					}
					msg.what = SHOW;
					msg.obj = rows;
				}else{
					msg.what = LOADFAILED;
				}			
				myHandler.sendMessage(msg);
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(LOADFAILED);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(LOADFAILED);
			} catch (HollyphoneException e) {
				// Status 6001 is shown to the user with the server's message; any other code
				// (a network failure) ends the load as LOADFAILED.
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj=e.getMessage();
					myHandler.sendMessage(msg);
				}else{
					myHandler.sendEmptyMessage(LOADFAILED);
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				// Nothing is posted, so the progress view and footer stay as they are.
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure, such as unparsable JSON, posts 9000, which the handler treats
				// like LOADFAILED.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * Hides the progress view, refreshes the rows and clears the loading flag.
	 */
	private Runnable returnRes = new Runnable() {
		@Override
		public void run() {
			process.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			loading = false;
		}
	};

	/**
	 * Built during field initialisation on the UI thread, so every message is handled there; all
	 * view changes from worker threads go through it.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW:
				try {
					// The rows are appended here on the UI thread, so the adapter only sees
					// smsList grow between layout passes.
					smsList.addAll((List<Sms>) msg.obj);
					adapter.notifyDataSetChanged();
					// The footer is dropped only once the held count equals the server's total,
					// which stops further loads from scrolling.
					if (totalCount == smsList.size()) {
						listView.removeFooterView(loadingLayout);
					}
					process.setVisibility(View.GONE);
				} catch (Exception e) {
	
				}
				break;
			case 9000:
			// The footer is removed, but if totalCount already exceeds the rows held, reaching the
			// bottom can still start another load.
			case LOADFAILED:
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(SmsListActivity.this, R.string.nodata, Toast.LENGTH_LONG).show();
				break;
			// Shows the message text the server attached to the 6001 status.
			case 6001:
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(SmsListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
				
			// Result codes from the add-to-custom-list thread.
			case SUCCESS://收藏成功
                Toast.makeText(SmsListActivity.this, R.string.addSuccess, Toast.LENGTH_SHORT).show();
                break;
            case FAILED://收藏失败
                Toast.makeText(SmsListActivity.this, R.string.addFailed, Toast.LENGTH_SHORT).show();
                break;
			}
		}
	};
	
	/**                   
	* Description: 获取短信列表
	* @param hollyphone
	* @param pageNum
	* @param numPerPage
	* @return
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	*/
	private String getData(Hollyphone hollyphone, int pageNum, int numPerPage) throws MalformedURLException, IOException, HollyphoneException {
		// Sends a GET request with the type id, an empty phone number and the page size and number
		// as strings, and returns the raw JSON reply; failures propagate to the load thread.
		String url = Hollyphone.getSERVER() + "smsDetails/searchSmsTypeDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("smsTypeId", typeId);
		bundle.add("mobileTeleNo", "");
		bundle.add("numPerPage", String.valueOf(numPerPage));
		bundle.add("pageNum", String.valueOf(pageNum));
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

    /**                   
	* Description: 收藏
	* @param hollyphone
	* @param contactPhone
	* @param funcType
	* @param nodeId
	* @return
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	*/
	private String storeSmsCustom(Hollyphone hollyphone, String contactPhone, String funcType, String nodeId) throws MalformedURLException, IOException, HollyphoneException {
		// Sends the contact number, function type and node id to the favourite endpoint and
		// returns the raw reply.
		String url = Hollyphone.getSERVER() + "favoriteManager/saveFavorite";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contactPhone", contactPhone);
		bundle.add("funcType", funcType);
		bundle.add("nodeId", nodeId);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
    /**                   
	* Description: 收藏
	* @param hollyphone
	* @param smsBtdid
	* @param phoneNum
	* @return
	 * @throws HollyphoneException 
	 * @throws IOException 
	 * @throws MalformedURLException 
	*/
	private String addSmsCustom(Hollyphone hollyphone, String smsBtdid, String phoneNum) throws MalformedURLException, IOException, HollyphoneException {
		// Sends the entry id and the user's number and returns the raw reply, whose success field
		// the caller checks.
		String url = Hollyphone.getSERVER() + "smsDetails/addSmsCustom";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("smsBtdId", smsBtdid);
		bundle.add("mobileTeleNo", phoneNum);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
    
    /**
	 * 检查用户是否登录
	 * @return true:登录，false：没登录
	 */
	private boolean checkUser(){
		// With no stored UserNo it opens Login, tagged with where it came from, and returns false;
		// the user has to tap again after logging in.
		boolean check = false;
		userNum = this.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).getString("UserNo", "");
		if(userNum.equals("")){
			Intent it = new Intent(this, Login.class);
	    	Bundle bundle = new Bundle();
			bundle.putString("from", "smsListActivity");
	    	it.putExtras(bundle);
	    	startActivity(it);
		}else{
			check = true;
		}
		return check;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Tapping the footer row yields null here, so the check keeps the footer from opening a
		// dialog.
		final Sms sms = (Sms) l.getItemAtPosition(position);
		if (sms == null) {
			return;
		}
		// Item 0 of the dialog array adds the entry to the custom list and item 1 shares it.
		menuDialog = new AlertDialog.Builder(this)
				.setTitle(sms.getName()+sms.getSmsIntro())
				.setItems(R.array.sms_dialog_array,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									// The request runs on its own thread because it does network
									// I/O.
									if(checkUser()){
									Thread thread = new Thread(new Runnable() {
		    							public void run() {
		    								String smBtdid = sms.getId();
		    								String phoneNum = userNum;
		    								String result = "";
		    								try {
		    									result = addSmsCustom(mhollyphone, smBtdid, phoneNum);
		    									String success = JSON.parseObject(result).getString("success");
		    									// The dialog is dismissed only when a reply parses;
		    									// on an exception only FAILED is posted.
		    									dialog.dismiss();
		    									// The constant comes first, so a missing success
		    									// field counts as a failure rather than throwing.
		    									if("true".equals(success)){
		    										Message message = new Message();
		    										message.what = SUCCESS;
		    										myHandler.sendMessage(message);
		    									}else{
		    										Message message = new Message();
		    										message.what = FAILED;
		    										myHandler.sendMessage(message);
		    									}
											} catch (MalformedURLException e) {
												e.printStackTrace();
												myHandler.sendEmptyMessage(FAILED);
											} catch (IOException e) {
												e.printStackTrace();
												myHandler.sendEmptyMessage(FAILED);
											} catch (HollyphoneException e) {
												e.printStackTrace();
												myHandler.sendEmptyMessage(FAILED);
											} catch (RuntimeException e) {
												e.printStackTrace();
												myHandler.sendEmptyMessage(FAILED);
											}
		    							}
		    						});
		    						thread.start();
									}
									break;
								case 1:
									String name = sms.getName();
									String intro = sms.getSmsIntro();
									// The resource needs at least two '#' separators; for "A#B#C"
									// the text is A, the name, B, the intro, then C.
									String[] temp = getString(R.string.smsSharePro).split("#");
									String msg = temp[0]+name+temp[1]+intro+temp[2];
									Intent intent = new Intent(Intent.ACTION_SEND);
									intent.putExtra(Intent.EXTRA_SUBJECT, "分享"); 
									// Uri.decode turns any percent escapes in the composed text
									// back into characters.
									intent.putExtra(Intent.EXTRA_TEXT,  Uri.decode(msg)); 
									intent.setType("text/plain"); 
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
									break;
								}
							}
						}).create();
		menuDialog.show();
	}
	
	/**
	 * totalItemCount includes the footer, so with 10 rows a first visible 5 and 6 visible gives
	 * 11, meaning the footer is in view. The SHOW check stops a new load while fetched rows wait
	 * unappended, since smsList.size() would still be stale.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动到底部且还有未加载的数据时，加载下一页
		if ((firstVisibleItem + visibleItemCount == totalItemCount)
				&& (totalCount > smsList.size())
				&& (null == mThread || !mThread.isAlive())
				&& !myHandler.hasMessages(SHOW)) {
			mThread = new Thread(loadMoreListItems);
			mThread.start();
		}
	}

	/**
	 * Required by OnScrollListener; loads depend only on onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Reads smsList directly, so notifyDataSetChanged must follow every change to it.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The number of rows equals the number of loaded items.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The footer is not counted here; ListView adds it separately.
			return smsList.size();
		}

		/**
		 * Returns the loaded item at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return smsList.get(position);
		}

		/**
		 * Use the list index as a unique id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The row id is just its index in smsList.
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
						// Passing the parent with false applies its layout params without
						// attaching the row twice.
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
				holder.title.setText(smsList.get(position).getName());
				holder.con.setText(smsList.get(position).getSmsIntro());
				// The count view in the shared row layout is hidden for single entries.
				holder.tvNum.setVisibility(View.GONE);
				holder.img.setBackgroundResource(R.drawable.smslisticon);

				convertView.setTag(holder);

				return convertView;
		}
 	}
	
	/**
	 * Holds the four child views of one row and is stored as that row's tag.
	 */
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
