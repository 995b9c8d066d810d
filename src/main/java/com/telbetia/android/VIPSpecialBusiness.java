/*
 * Shows a paged list of partner businesses for one city, picked in a spinner, and one category,
 * picked from radio buttons built at run time. On create, a worker thread fetches the city and
 * category lists, and the main-thread handler builds the spinner and buttons from them on
 * AREASUCCESS. Picking a city or category calls reloadBusinessRecords, which empties the list,
 * goes back to page 1 and runs loadRecords on a new thread. Scrolling onto the footer runs
 * loadRecords again for the next page while records remain. Worker threads change businesses,
 * pageNum, totalCount and mLoadGeneration under a lock on businesses, and the adapter shows only
 * as many rows as were counted at its last notifyDataSetChanged.
 */
package com.telbetia.android;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.VIPSpecialBusinessInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class VIPSpecialBusiness extends ListActivity implements
		AbsListView.OnScrollListener {

	private static final String TAG = "VIPSpecialBusiness";
	

	EfficientAdapter adapter;
	/**
	 * One client instance serves every request this screen makes.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();

	private ListView listView = null;
	private View process = null;
	// loaded business records
	List<VIPSpecialBusinessInfo> businesses = new Vector<VIPSpecialBusinessInfo>();
	// to save the status code
	private final int SHOW = 9;
	/**
	 * Handler message codes: SHOW after a page is added, FAILED for errors, and AREASUCCESS once
	 * both lists are filled. The handler also switches on the bare numbers 6001 and 9000.
	 */
	private final int FAILED = 4444;
	private final int AREASUCCESS = 1001;

	private ProgressBar progressBar;
	private LinearLayout loadingLayout;

	// to save the page information
	private AtomicInteger pageNum = new AtomicInteger(1);
	/**
	 * The record count the server reports for the current city and category. Pages keep loading
	 * while it exceeds businesses.size().
	 */
	private int totalCount = 0;

	/**
	 * The latest record-loading thread. onScroll starts a new load only when this one is no longer
	 * alive.
	 */
	private Thread mThread = null;
	// Raised on each reload so that a load started for an earlier selection drops its result.
	private final AtomicInteger mLoadGeneration = new AtomicInteger();

	private Spinner mAreaSpinner;

	private ProgressBar mPbArea;

	private ImageView mImageAreaIndictor;
	private Button mBtnBack;
	private Button mBtnNearby;
	private String mCurAreaName;
	/**
	 * Stays empty until setCategorySpinner makes the first category current.
	 */
	private String mCurCategory = "";
	private View sbHomeProcess = null;
	/**
	 * The list endpoints are built from the server base once, when the class loads.
	 */
	private static final String CITY_URL = Hollyphone.getSERVER()+  "vipUnionCompany/searchUnionCity";
	private static final String CATEGORY_URL = Hollyphone.getSERVER()+  "vipUnionCompany/searchUnionType";
	/**
	 * Used when no city has been set, for example when the server returned no cities.
	 */
	private static final String DEFAULT_AREA_NAME = "武汉";
	private Thread sbThread = null;

	private TextView mTvTitle;
	private RadioGroup mRGmCurCategory;
	/**
	 * Parallel to mLocalCategoriesIds: a server category whose name equals entry i gets icon i,
	 * and a name with no match gets no icon.
	 */
	private String[] mLocalCategories = {"美食", "娱乐", "生活"};
	private int[] mLocalCategoriesIds = {
			R.drawable.vip_food,
			R.drawable.vip_enjoy,
			R.drawable.vip_life	
	};
	private ArrayList<String> areaList = new ArrayList<String>();
	private ArrayList<String> mCurCategoryList = new ArrayList<String>();
	private ViewGroup.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private ViewGroup.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * Android reports the spinner's initial selection through onItemSelected. This flag skips that
	 * first call, so only a later choice reloads.
	 */
	private boolean mFirstAreaSpinnerSelected = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_special_business);
		sbHomeProcess = findViewById(R.id.specialbisiness_home_process);
		process = findViewById(R.id.process);
		listView = getListView();
		mTvTitle = (TextView) findViewById(R.id.title);
		setTitleAction();
		mAreaSpinner = (Spinner) findViewById(R.id.spinner_area);
		mPbArea  = (ProgressBar) findViewById(R.id.process_area);
		mImageAreaIndictor = (ImageView) findViewById(R.id.images_area_indictor);
		mRGmCurCategory = (RadioGroup) findViewById(R.id.rg_category);
		// The city and category fetch runs off the main thread. Its outcome comes back as an
		// AREASUCCESS, FAILED or 6001 message.
		sbThread = new Thread(new loadAreaAndmCurCategory());
		sbThread.start();
		listView.setItemsCanFocus(false);
		// The adapter has to exist before init, which attaches it to the list.
		adapter = new EfficientAdapter(this);
		init();
	}
	
	private void setTitleAction() {
		mBtnNearby = (Button) findViewById(R.id.title_btn2);
		mBtnNearby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VIPSpecialBusiness.this, VipNearbyActivity.class);
				intent.putStringArrayListExtra("citys", areaList);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Passing true hides the title and the area progress bar and shows the spinner with its
	 * indicator; passing false does the reverse.
	 */
	private void showAreaView(boolean show) {
		mTvTitle.setVisibility(show ? View.GONE : View.VISIBLE);
		mPbArea.setVisibility(show ? View.GONE :  View.VISIBLE);
		mAreaSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
		mImageAreaIndictor.setVisibility(show? View.VISIBLE :  View.GONE);
	}
	
	/**
	 * Runs the category request, then the city request. The lists are filled only when both
	 * responses carry success "true"; otherwise FAILED is posted. A MalformedURLException posts no
	 * message.
	 */
	private class loadAreaAndmCurCategory implements Runnable {
		@Override
		public void run() {
			try {
				String resultmCurCategory = getSpinnerData(mhollyphone,CATEGORY_URL);
				String successmCurCategory = JSON.parseObject(resultmCurCategory)
						.getString("success");
				String resultCity = getSpinnerData(mhollyphone,CITY_URL);
				String successCity = JSON.parseObject(resultCity)
						.getString("success");
				Message msg = mHandler.obtainMessage();
				if (successmCurCategory.equals("true") && successCity.equals("true")) {
					// The lists are filled on this thread before the message is sent, so the
					// handler finds them complete.
					reslovemCategoryInfoFromJson(resultmCurCategory);
					resloveCityInfoFromJson(resultCity);
					msg.what = AREASUCCESS;
				} else {
					msg.what = FAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			} catch (HollyphoneException e) {
				// Status 6001 reaches the screen with the server message; any other status (a
				// network error) posts FAILED.
				if(e.getStatusCode()== 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds the footer row, a progress bar beside the loading text, centred. It is added before
	 * setAdapter, which older ListView versions require.
	 */
	private void init() {
		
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
		loadingLayout.addView(layout,mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);

		listView.addFooterView(loadingLayout);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	
	/**
	 * Appends the codeName of each entry in returnDTO.generalCodesList. Nothing is cleared first,
	 * so entries add to any already present.
	 */
	private void reslovemCategoryInfoFromJson(String json) {
		JSONArray list = JSON.parseObject(json).getJSONObject("returnDTO")
				.getJSONArray("generalCodesList");
		for (int i = 0; i < list.size(); i++) {
			JSONObject object = list.getJSONObject(i);
			String name = object.getString("codeName");
			mCurCategoryList.add(name);
		}
	}
	
	/**
	 * Reads the same JSON shape as the category list, appending each city name.
	 */
	private void resloveCityInfoFromJson(String json) {
		JSONArray list = JSON.parseObject(json).getJSONObject("returnDTO")
				.getJSONArray("generalCodesList");
		for (int i = 0; i < list.size(); i++) {
			JSONObject object = list.getJSONObject(i);
			String name = object.getString("codeName");
			areaList.add(name);
		}
	}
	
	private void setAreaSpinner() {
		if (areaList.size() > 0) {
			// The first city becomes current, matching the spinner's initial selection, which is
			// skipped.
			mCurAreaName = areaList.get(0);
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.vip_area_spinner, areaList
			);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAreaSpinner.setAdapter(spinnerAdapter);
		mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(mFirstAreaSpinnerSelected) {
					mFirstAreaSpinnerSelected = false;
					return;
				}
				mCurAreaName = mAreaSpinner.getItemAtPosition(position).toString();
				process.setVisibility(View.VISIBLE);
				reloadBusinessRecords();							
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	
	/**
	 * makeRaidoButton has already attached mCategoryListener, so checking the first button fires
	 * it. That starts the first record load, for the first city (or the default one) and the first
	 * category.
	 */
	private void setCategorySpinner() {
		for (int i = 0; i < mCurCategoryList.size(); i++) {
			RadioButton radio = makeRaidoButton(mCurCategoryList.get(i)); 
			if (i == 0) {
				mCurCategory = mCurCategoryList.get(i);
				radio.setChecked(true);
			}
			mRGmCurCategory.addView(radio);
		}
	}
	
	/**
	 * The button is inflated without a parent, so its layout params may be null. It then gets a
	 * width of 20 and weight 1, so the buttons share the row. When the inflated view already has
	 * LinearLayout params, only the weight is set.
	 */
	private RadioButton makeRaidoButton(String name) {
		RadioButton radio = (RadioButton)LayoutInflater.from(this).inflate(R.layout.vip_business_category, null);
	        if(radio.getLayoutParams()!=null){
	            if(radio.getLayoutParams() instanceof LinearLayout.LayoutParams){
	            	LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)radio.getLayoutParams();
	            	ll.weight = 1;
	            }
	        }else{
	        	RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(20,RadioGroup.LayoutParams.FILL_PARENT);
	        	params.weight = 1;
	        	radio.setLayoutParams(params);
	        }
		for (int i = 0; i < mLocalCategories.length; i++) {
			if (mLocalCategories[i].equals(name)) {
				radio.setCompoundDrawablesWithIntrinsicBounds(mLocalCategoriesIds[i], 0, 0, 0);
				break;
			}
		}
		radio.setText(name);
		radio.setOnCheckedChangeListener(mCategoryListener);
		return radio;
	}
	
	/**
	 * Unchecks every other button in the group itself, then reloads for the chosen category. Each
	 * uncheck fires this listener with isChecked false, and that call does nothing.
	 */
	private CompoundButton.OnCheckedChangeListener mCategoryListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				for (int i = 0; i < mRGmCurCategory.getChildCount(); i++) {
					if (mRGmCurCategory.getChildAt(i) != buttonView) {
						((RadioButton)mRGmCurCategory.getChildAt(i)).setChecked(false);
					}
				}
				mCurCategory = buttonView.getText().toString();
				reloadBusinessRecords();
			}			
		}
	};
	
	private void reloadBusinessRecords() {
		// A null city falls back to the default one, for example when the city list came back
		// empty.
		if(mCurAreaName==null){
			mCurAreaName = DEFAULT_AREA_NAME;
		}
		process.setVisibility(View.VISIBLE);
		// Clears the old records from the screen at once, before the new page 1 arrives.
		// Back to page 1 before the load starts, which reads the page number.
		synchronized (businesses) {
			// The generation is raised under the same lock the loader takes before adding records.
			// A load that started earlier therefore either finishes adding before this clear, or
			// sees the new generation and adds nothing.
			mLoadGeneration.incrementAndGet();
			businesses.clear();
			pageNum.set(1);
		}
		adapter.notifyDataSetChanged();
		// A load always starts for the new selection; a load still running for the old one
		// drops its result.
		mThread = new Thread(loadRecords);
		mThread.start();
	}

	/**
	 * Requests one page of 15 records for the current city and category. pageNum is read here as
	 * its current value, and loadRecords moves it on only after a page is added.
	 */
	private String getData(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		String url = Hollyphone.getSERVER()+  "vipUnionCompany/searchUnionCompany";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("unionCity", mCurAreaName);
		bundle.add("unionType", mCurCategory);
		bundle.add("numPerPage", "15");
		bundle.add("pageNum", String.valueOf(pageNum));
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * Sends no parameters; both list endpoints are fetched the same way.
	 */
	private String getSpinnerData(Hollyphone hollyphone, String url) throws MalformedURLException,
			IOException, HollyphoneException {
		HollyphoneParameters bundle = new HollyphoneParameters();
		String rlt = hollyphone.request(this, url, bundle, "GET", null, false);
		return rlt;
	}

	Runnable loadRecords = new Runnable() {
		public void run() {
			// The generation is taken before the request. If a reload happens during the request,
			// the check under the lock drops this result.
			final int generation = mLoadGeneration.get();
			try {
				Message msg = new Message();
				String result = getData(mhollyphone);
				
				String success = JSON.parseObject(result).getString("success");
				synchronized (businesses) {
					if (generation != mLoadGeneration.get()) {
						return;
					}
					// 获取到总数
					totalCount = JSON.parseObject(result).getIntValue("totalCount");
					if (success.equals("true")) {
						JSONArray list = JSON.parseObject(result)
								.getJSONObject("returnDTO")
								.getJSONArray("unionCompanyList");
						for (int i = 0; i < list.size(); i++) {
							JSONObject infoObject = list.getJSONObject(i);
							VIPSpecialBusinessInfo type = JSON.toJavaObject(
									infoObject, VIPSpecialBusinessInfo.class);
							businesses.add(type);
						}
						// Worked example with 40 records in total: page 1 leaves 15 and moves to
						// page 2, page 2 leaves 30 and moves to page 3, and page 3 leaves 40 and
						// stays. The handler then removes the footer, since 40 equals the list
						// size.
						if (totalCount > businesses.size()) {
							pageNum.incrementAndGet();
						}
						msg.what = SHOW;
					} else {
						msg.what = FAILED;
					}
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				if (generation == mLoadGeneration.get()) {
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			} catch (HollyphoneException e) {	
				// A 6001 message is posted with the server text whatever the generation. Other
				// errors post FAILED only for the current generation.
				if(e.getStatusCode()== 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else if (generation == mLoadGeneration.get()) {
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			}
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
			// default shares the FAILED branch, so any code not listed shows the failure toast and
			// removes the footer.
			default:
				sbHomeProcess.setVisibility(View.GONE);
				if(process.isShown()){
					process.setVisibility(View.GONE);
				}
				listView.removeFooterView(loadingLayout);
				Toast.makeText(VIPSpecialBusiness.this, R.string.load_data_failed,
						Toast.LENGTH_LONG).show();
				break;
			case SHOW:
				try {
					adapter.notifyDataSetChanged();
					// 当取得的总数等于List的总数停止滚动并去掉滚动底部栏
					if (totalCount == businesses.size()) {
						listView.removeFooterView(loadingLayout);
					}
					process.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				break;

			case AREASUCCESS:
				sbHomeProcess.setVisibility(View.GONE);
				// The area controls appear only when cities were returned. The category buttons
				// are always built, and building them starts the first load.
				if(areaList.size() > 0) {
					showAreaView(true);
					setAreaSpinner();
					mBtnNearby.setVisibility(View.VISIBLE);
				}
				setCategorySpinner();
				break;
			case 9000:
				sbHomeProcess.setVisibility(View.GONE); 
				if(process.isShown()){
					process.setVisibility(View.GONE);
				}
				listView.removeFooterView(loadingLayout);
				Toast.makeText(VIPSpecialBusiness.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				sbHomeProcess.setVisibility(View.GONE);
				process.setVisibility(View.GONE);
				listView.removeFooterView(loadingLayout);
				Toast.makeText(VIPSpecialBusiness.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 先绑定信息栏
	private class EfficientAdapter extends BaseAdapter {
		/**
		 * Built from the activity's inflater service and reused for every row.
		 */
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The rows the list was last told of. The loader adds to businesses on its own thread; the list
		 * hears of them only through notifyDataSetChanged on the main thread, as ListView requires.
		 */
		private int shown = 0;

		@Override
		public void notifyDataSetChanged() {
			shown = businesses.size();
			super.notifyDataSetChanged();
		}

		/**
		 * Returns the count from the last notifyDataSetChanged, not businesses.size(), so rows
		 * added by the loader stay hidden until the main thread announces them.
		 */
		public int getCount() {
			return shown;
		}

		public Object getItem(int position) {
			return businesses.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder when the list passes one in, so inflating and
		 * lookups happen only for new rows.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vip_business_item,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(businesses.get(position).getUnionCompany());
			holder.tvSummary.setText(businesses.get(position).getUnionAddress());
			return convertView;
		}

	}

	// 打开所点公司的详细信息
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();
		// For the footer row, getItemAtPosition gives null, which the check below handles.
		VIPSpecialBusinessInfo tmp = (VIPSpecialBusinessInfo)l.getItemAtPosition(position); 
		// The loading footer row carries no record.
		if (tmp == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("unionCity", tmp.getUnionCity());
		bundle.putString("serviceContent", tmp.getServiceContent());
		bundle.putString("unionType", tmp.getUnionType());
		bundle.putString("unionCompany", ((VIPSpecialBusinessInfo) l
				.getItemAtPosition(position)).getUnionCompany());
		bundle.putString("unionAddress", tmp.getUnionAddress());
		bundle.putString("unionMobileNo", tmp.getUnionMobileNo());
		bundle.putString("unionLongitude", tmp.getUnionLongitude());
		bundle.putString("unionLatitude", tmp.getUnionLatitude());
		in.putExtras(bundle);
		// 传递到公司详细信息
		in.setClass(this, VIPCompanyDetails.class);
		startActivityForResult(in, 0);
	}

	// 滑动时加载
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row on screen is the last row of the list, footer included, more
		// records remain and no load is running. Example: 15 rows plus the footer make 16, so
		// seeing rows 6 through 15 gives 6 + 10 = 16.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalCount > businesses.size() && (mThread == null || !mThread.isAlive())) {
			// 当滚动条向下拉时重新启动一个线程查询数据
			mThread = new Thread(loadRecords);
			mThread.start();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Holds a row's two text views so getView skips findViewById on reused rows.
	 */
	private static class ViewHolder {
		private TextView tvTitle;
		private TextView tvSummary;

		public ViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.tv_to_be_title);
			tvSummary = (TextView) view.findViewById(R.id.tv_to_be_summary);
		}
		
	}
	
    /**
     * Reports this screen's resume and pause to the analytics agent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
     }


}
