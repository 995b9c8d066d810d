package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.AttentionList;
import com.telbetia.android.resource.BizMessage;
import com.telbetia.android.resource.MenuCode;
import com.telbetia.android.resource.MenuItems;
import com.telbetia.android.resource.MessageType;
import com.telbetia.android.resource.NewActivityInfo;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.DBAdapter;
import com.telbetia.phone.common.LogUtil;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.FlowIndicator;
import com.telbetia.phone.ui.widget.MGallery;
import com.telbetia.phone.ui.widget.MGridView;
import com.telbetia.phone.util.ImgCache.ImageResizLoader;
import com.telbetia.phone.util.ImgCache.ImageWorkLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MainActivityNew extends Activity {
	
	// 未读消息的数目

	private int MessCount = 0;

	private Thread thread = null;

	public static boolean checkmsg = true;

	private static final int DIALOG_YES_NO_MESSAGE = 1;

	private static final int DIALOG_PROGRESS = 2;

	private static final int MAX_PROGRESS = 100;

	private int mProgress;

	private ProgressDialog mProgressDialog;

	private static final int GETADSDONE = 21;

	private static final int GETMENUDONE = 31;

	private static final int UPDATE = 1;


	private static final int UPDATE_ERROR = 0;

	private static final int DOWN = 3;

	private static final int DOWN_ERROR = 4;
	
	/*
	 * 实名制 设置状态 
	 */
	private static final int CHECK_SHIMING_FAILED = 41;
	
	private static final int huifuxianchang = 5;
	
	private static final int dengji = 6;
	
	private static final int nodengji = 200;
	
	//上次选择的业务信息
  	public static String FUNCTYPE = "funcTypeId";
  	
  	private int newVersioncode;

	private String newVersiontxt;

	private String apkUrl;

	private String newVersionname;

	private int curVersion;
	
	private static final int MORE = 1;

    private static final int NORMAL = 2;

	List<BizMessage> messList = new Vector<BizMessage>();

	Hollyphone mhollyphone=Hollyphone.getInstance();

	private SharedPreferences share = null;

	private String userNo = "";

	private TextView home_msg_num_tv = null; // 首页标题栏消息图标上的数字

	// 功能分区的各个子按钮的ID
	private View home_g1 = null;

	private View home_g2 = null;

	private View home_g3 = null;

	private View home_g4 = null;

	private View home_g5 = null;

	private View home_g6 = null;

	private View home_mymsg = null; // 首页标题栏消息图标

	private View home_g7 = null;

	private View home_g8 = null;

	private View home_g9 = null;

	private View home_g10 = null;

	private View home_g11 = null;

	private View home_g12 = null;

	private View home_g13 = null;

	private View home_g14 = null;
	
	private View home_g15 = null;

	private View home_mysearch = null;

	private View[] aViews = { home_g1, home_g2, home_g7, home_g8, home_g9,
			home_g10, home_g11, home_g12, home_g13, home_g14, home_g15 };

	private ProgressBar home_g4_loadingBar=null;
	
	private ImageView costImg;
	
	private TextView costTitle;
	
	private TextView costTvo1;
	
	private TextView costTvo2;

	/**
	 * 广告轮播的gallery
	 */
	MGallery mGallery;

	/**
	 * 广告标题的显示滚动
	 */
	FlowIndicator  mMyView;
	/**
	 * 广告标题数据适配器
	 */
	GalleryAdapter mGalleryAdapter;

	boolean isTouch=false;

	Timer mTimer;

	/**
	 * 用于存放首页的广告，和用户信息（包括用户信息对象，余额，当前业务，套餐包）
	 */
	Map<String, Object> mCache;

	MyApplication mApplication;

	private TextView adsTitle;

	private Thread mAdsThread;

	/**
	 * 存放广告的bean对象，要和mCache中的数据同步
	 */
	List<NewActivityInfo> adsList=new Vector<NewActivityInfo>();
	//首页上部实名并排功能
	MGridView mGvTop;
	//首页下部扩展功能
	MGridView mGvBottom;
	//首页扩展功能数据
	List<MenuItems> menusTopList=new Vector<MenuItems>();
	//首页扩展功能数据
	List<MenuItems> menusBottomList=new Vector<MenuItems>();
	
	private UserVipInfo userInfo = new UserVipInfo();
	
	private final int HUAFEIFAIL=222;
	private final int SHOWHUAFEI=9;
	
	/********* 获取费用信息的业务列表 *********/
	private AttentionList attentionList=null; 
	
	private Thread mMainMenuThread=null;
	
	boolean getCosted=false;
	
	boolean gettingCost=false;
	
	/***********新版本自动更新*********/
	
	private int fileSize=0;
	
	private int downLoadedFileSize =0;

	private Thread mUpdateThread=null;
	
	/**
	 * 用户身份变化时的广播接收者，接到广播后要重新请求话费信息
	 */
	private BroadcastReceiver bcrUserChange=new BroadcastReceiver(){

		@Override

		public void onReceive(Context context, Intent intent) {

			ConnectivityManager connectivityManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo networkinfo=connectivityManager.getActiveNetworkInfo();
			
			if(networkinfo==null||!networkinfo.isConnected()){
			
			}else{
				try {
					startLoadHuaFeiTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			
		}
		
	};
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_YES_NO_MESSAGE:
				dialog = new AlertDialog.Builder(MainActivityNew.this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.welcome_gxts).setMessage(newVersiontxt).setPositiveButton(
						R.string.welcome_gx, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(mUpdateThread==null||!mUpdateThread.isAlive()){
									mUpdateThread = new UpdateThread(handler);
									mUpdateThread.start();
								}
							}
						}).setNegativeButton(R.string.welcome_gxwait, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).create();
				break;
			case DIALOG_PROGRESS:
				mProgressDialog = new ProgressDialog(MainActivityNew.this);
			    mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
			    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    mProgressDialog.setMax(fileSize);
				dialog = mProgressDialog;
				
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_mainnew);
		mGvTop=(MGridView)findViewById(R.id.home_main_gvtop);
		mGvTop.setOnItemClickListener(new MenuOnClick());
		mGvBottom=(MGridView)findViewById(R.id.home_main_gvbottom);
		mGvBottom.setOnItemClickListener(new MenuOnClick());
		mCache = ((MyApplication) getApplication()).mCache;
		if (mCache.containsKey("UserInfo")) {
			userInfo = (UserVipInfo) mCache.get("UserInfo");
		}
		// 数据未加载时加载广告数据
		if (mAdsThread == null || !mAdsThread.isAlive()) {
			mAdsThread = new AdsThread();
			mAdsThread.start();
			LogUtil.i("myapp","---------广告----------");
		}
		
		if (mMainMenuThread == null || !mMainMenuThread.isAlive()) {
			mMainMenuThread = new MainMenuThread();
			mMainMenuThread.start();
			LogUtil.i("myapp","---------首页菜单---------");
		}

		if (mCache.containsKey("MainAds")) {
			adsList = (Vector<NewActivityInfo>) mCache.get("MainAds");
		}

		home_g3 = (RelativeLayout) findViewById(R.id.home_grid_g3);
		home_g4 = (RelativeLayout) findViewById(R.id.home_grid_g4);
		home_g5 = (RelativeLayout) findViewById(R.id.home_grid_g5);
		home_g6 = (RelativeLayout) findViewById(R.id.home_grid_g6);
		home_g1 = (RelativeLayout) findViewById(R.id.home_grid_g1);
		

		home_mymsg = (View) findViewById(R.id.home_title_btn1);
		home_msg_num_tv = (TextView) findViewById(R.id.home_title_msgunread_tv);
		
		home_mysearch = (View) findViewById(R.id.home_title_btn2);
		home_mysearch.setOnClickListener(myClickListener);
		
		home_g3.setOnClickListener(myClickListener);
		home_g4.setOnClickListener(myClickListener);
		home_g5.setOnClickListener(myClickListener);
		home_g6.setOnClickListener(myClickListener);
		home_g1.setOnClickListener(myClickListener);
		
		costImg = (ImageView) findViewById(R.id.home_img_i4);
		costTitle =(TextView)findViewById(R.id.home_tv_t4);
		costTvo1 = (TextView)findViewById(R.id.home_tv_t4_o1);
		costTvo2 = (TextView)findViewById(R.id.home_tv_t4_o2);
		
		home_g4_loadingBar=(ProgressBar)findViewById(R.id.home_g4_loading);
		/* 设置消息图标的点击事件 */

		home_mymsg.setOnClickListener(myClickListener);

		thread = new Thread(updateRunnable);

		thread.start();
		
		

		/** 显示广告的部分，包括图片滚动，广告标题滚动，显示当前广告序号 */
		mGallery = (MGallery) findViewById(R.id.home_gallery);
		mMyView=(FlowIndicator)findViewById(R.id.home_main_ads);
		adsTitle=(TextView)findViewById(R.id.home_main_titleinads);
		mGalleryAdapter = new GalleryAdapter(this);
		
		mMyView.setCount(mGalleryAdapter.getCount());
		mGallery.setAdapter(mGalleryAdapter);

		mGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						mMyView.setSeletion(position);
						adsTitle.setText(adsList.get(position).getTitle());
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String hdid=adsList.get(position).getId();
				Intent in = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("actId", hdid);
				mBundle.putString("from", "NotifyingService");
				in.putExtras(mBundle);
				in.setClass(MainActivityNew.this, NewActivityDetail.class);
				startActivity(in);
			}
			
		});
		mGallery.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isTouch=true;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					isTouch=false;
				}
				return false;
			}
			
		});

		ImageView imageView = new ImageView(this);
		int width=getWindowManager().getDefaultDisplay().getWidth();
		int hight=getWindowManager().getDefaultDisplay().getHeight()/5;
		imageView.setLayoutParams(new Gallery.LayoutParams(width, hight));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundResource(R.drawable.media_center_default);
		mGallery.setEmptyView(imageView);
		
		mTimer=new Timer();
		mTimer.scheduleAtFixedRate(new MyTask(), 0, 5000);
		//加载用户话费信息
		startLoadHuaFeiTask();
		
		// 检测新版本
		CheckThread cThread = new CheckThread(handler);
		cThread.start();
		registerReceiver(receiveMsg, new IntentFilter(MessageType.PUSHMESSAGE_RECEIVE),
				"android.permission.HOLLY_10010_HB", null);
		registerReceiver(bcrUserChange, new IntentFilter(MessageType.SERVICE_CHANGEUSER),
				"android.permission.HOLLY_10010_HB", null);
	}

	
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this); 
		userNo = getSharedPreferences(Login.LOGIN_INFO, 0).getString("UserNo", "");
	}
	
	@Override

	public void onPause() {

		super.onPause();

		MobclickAgent.onPause(this); 
	}


	// 广播接收，我们在这里主要是做标题栏的刷新，于是在这里专门开启了一个更新线程
	private BroadcastReceiver receiveMsg = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();

			String key = bundle.getString("key");

			if ("Message_View".equals(key)
					|| "get broadcast".equals(key)) {

				if (thread == null || !thread.isAlive()) {

					thread = new Thread(updateRunnable);

					thread.start();

				}

			}

		}

	};

	private View.OnClickListener myClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == home_mymsg) {
				Intent mess = new Intent(MainActivityNew.this,
						PushMsgActivity.class);
				startActivity(mess);
			} else if (v == home_mysearch) {
				Intent mess = new Intent(MainActivityNew.this,
						SearchActivity.class);
				startActivity(mess);
			}//实名
			else if (v==home_g1){
				checkShiMing();
			}//活动
			else if (v==home_g2){
				Intent newActivity = new Intent(MainActivityNew.this,NewActivityList.class);
				startActivity(newActivity);
			}//海立方
			else if (v==home_g3){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent newActivity = new Intent(MainActivityNew.this,VipHomeActivity.class);
					startActivity(newActivity);
				}
			}//话费
			else if (v==home_g4){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					if(!gettingCost&getCosted){
						Intent intent = new Intent();
					   	Bundle bundle = new Bundle();
					   	bundle.putString("Type", "HuaFei");
					   	bundle.putString("Name", "您的话费信息如下");
					   	bundle.putString("HuaFeiInfo",attentionList.getBusinessIntro());
						intent.putExtras(bundle);
						intent.setClass(MainActivityNew.this, UserFeeInfo.class);
						startActivityForResult(intent, 0);
					}else if(!gettingCost&!getCosted){
						startLoadHuaFeiTask();
					}
				}
			}//投诉建议
			else if (v==home_g5){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent it = new Intent(MainActivityNew.this, ComplaintMenu.class);
					startActivity(it);
				}
			}//预约服务
			else if (v==home_g6){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent it = new Intent(MainActivityNew.this, AppointmentServiceActivity.class);
					startActivity(it);
				}
			}//新闻
			else if (v==home_g7){
				MenuCode menuCode = new MenuCode();	
				Intent inM = new Intent(MainActivityNew.this,menuCode.getActivity("01104"));
				startActivity(inM);
			}//新生活
			else if (v==home_g8){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent newActivity = new Intent(MainActivityNew.this,Xuanling1Activity.class);
					startActivity(newActivity);
				}
			}//短信分类
			else if (v==home_g9){
				Intent newActivity = new Intent(MainActivityNew.this,SmsTypeActivity.class);
				startActivity(newActivity);
			}//社区
			else if (v==home_g10){
				Intent newActivity = new Intent(MainActivityNew.this,CommLinkOrPhoneTab.class);
				startActivity(newActivity);
			}//点滴
			else if (v==home_g11){
				// 首先判断用户如果未登录，弹出到登陆界面
				if (userNo.equals("")) {
					Intent intent = new Intent(MainActivityNew.this, Login.class).
					addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle bundle = new Bundle();
					bundle.putString("from", "MainTab");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Intent it = new Intent(MainActivityNew.this, ChatActivity.class);
					startActivity(it);
				}
			}
		}
	};

	
	private void startLoadHuaFeiTask(){
		String userName=userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo();
		if(!TextUtils.isEmpty(userName)){
			if(threadHuaFei==null||!threadHuaFei.isAlive()){
				home_g4_loadingBar.setVisibility(View.VISIBLE);
				threadHuaFei=new Thread(loadHuaFei);
				threadHuaFei.start();
			}
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mGallery.moveToNext();
				break;
		  case huifuxianchang:// 从服务器取识结果以后处理
			mWatingCheckShiMing=false;
			Intent intent = new Intent(MainActivityNew.this, Realname_registration.class);
			intent.putExtra("checkhuifu", "yes");
			startActivity(intent);
			break;
		
		  case dengji:// 从服务器取识结果以后处理
			mWatingCheckShiMing=false;
			Intent inte = new Intent(MainActivityNew.this, Realname_registration.class);
			inte.putExtra("checkhuifu", "no");
			startActivity(inte);
			break;
		  case 9000://网络异常
				home_g4_loadingBar.setVisibility(View.GONE);
				gettingCost=false;
				Toast.makeText(MainActivityNew.this, "请稍后再试!", Toast.LENGTH_SHORT).show();
		    break;
		  case 6001://服务器异常
			  home_g4_loadingBar.setVisibility(View.GONE);
			  gettingCost=false;
				Toast.makeText(MainActivityNew.this, (msg.obj != null? msg.obj.toString():"请稍后再试!"), Toast.LENGTH_LONG).show();
		    break;
		  case CHECK_SHIMING_FAILED: //其它失败情况
			  mWatingCheckShiMing=false;
			  Toast.makeText(MainActivityNew.this, (msg.obj != null? msg.obj.toString():"请稍后再试!"), Toast.LENGTH_SHORT).show();
			    break;
		  case HUAFEIFAIL:
			  home_g4_loadingBar.setVisibility(View.GONE);
			  Toast.makeText(MainActivityNew.this, getString(R.string.huafei_failed),Toast.LENGTH_SHORT).show();
			  gettingCost=false;
			  break;
		  case SHOWHUAFEI:
			  home_g4_loadingBar.setVisibility(View.GONE);
			  gettingCost=false;
			  try{
		    	if(attentionList.getBusinessIntro().length()>20){
		    		String huFei = attentionList.getBusinessIntro().substring(
							attentionList.getBusinessIntro().indexOf(":") + 1,
							attentionList.getBusinessIntro().indexOf("元") + 1);
					String ye = attentionList.getBusinessIntro().substring(
							attentionList.getBusinessIntro().indexOf("话费余额:") + 5,
							attentionList.getBusinessIntro().indexOf("储备账户余额") - 2);
					costTvo1.setText(getString(R.string.home_cost_o1).replace("**", huFei));
					costTvo2.setText(getString(R.string.home_cost_o2).replace("**",ye));
					getCosted=true;
		    	}
			  }catch (Exception e) {
					Toast.makeText(MainActivityNew.this,
							getString(R.string.huafei_failed),
							Toast.LENGTH_SHORT).show();
					getCosted=false;
					}
			  break;
		  case GETMENUDONE:
			  setMenuAdapter();
			  break;
		  case nodengji:// 该号码未登记，实名登记
		     	mWatingCheckShiMing=false;
				Toast.makeText(MainActivityNew.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		     	break;
		  case GETADSDONE:
				// 开始广告更新
			  // onCreate may already have taken this very list from the cache; clearing it then
			  // would empty both.
			  if(msg.obj!=null&&msg.obj!=adsList){
				  adsList.clear();
				  adsList.addAll((List<NewActivityInfo>)msg.obj);
			  }
			  mGalleryAdapter.notifyDataSetChanged();
			  mMyView.setCount(mGalleryAdapter.getCount());
			  break;
			}
		}
	};

	private void setMenuAdapter(){
		MenuAdapter mMenuTopAdapter = new MenuAdapter(this, menusTopList,MORE);
		mGvTop.setAdapter(mMenuTopAdapter);
		MenuAdapter mMenuBottomAdapter = new MenuAdapter(this, menusBottomList,0);
		mGvBottom.setAdapter(mMenuBottomAdapter);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int zt = msg.getData().getInt("zt");
			switch (zt) {
				case DIALOG_YES_NO_MESSAGE:
					try{
						showDialog(DIALOG_YES_NO_MESSAGE);
					}catch(Exception e){
						
					}
					
					break;
				case DOWN:
					try{
								boolean installed=installAPK();
								if(mProgressDialog!=null){
									mProgressDialog.dismiss();
								}
								if(!installed){
									Toast.makeText(MainActivityNew.this, "请稍后再试!", Toast.LENGTH_SHORT).show();
								}
								
						}catch(Exception e){
							
						}
					break;
				case UPDATE_ERROR:
					new AlertDialog.Builder(MainActivityNew.this).setTitle("网络错误:")
					.setMessage(msg.getData().getString("error"))
					.setNeutralButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
				case DOWN_ERROR:
					if(mProgressDialog!=null&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					new AlertDialog.Builder(MainActivityNew.this).setTitle("网络错误:")
					.setMessage(msg.getData().getString("error"))
					.setNeutralButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					break;
			}
			
		}
	};

	private Handler mProgressHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            if(mUpdateThread!=null&mUpdateThread.isAlive()){
	            switch (msg.what) {
	                case 0:
	                    showDialog(DIALOG_PROGRESS);
	                    mProgressDialog.setCancelable(false);
	                    break;
	                case 1:
	                	int result=downLoadedFileSize*100/fileSize;
	                    mProgressDialog.setProgress(downLoadedFileSize);
	                    break;
	
	                default:
	                    break;
	            }
            }
            super.handleMessage(msg);
        }
	};
	
	private boolean checkNewVersion(){
		try{
			String UpdateServer = Hollyphone.getUPDATESERVER();
			URL url = new URL(UpdateServer);
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(2000);// 连接超时2秒
			con.setReadTimeout(5000);
			InputStream is = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(is,"GB2312");
			parser.parse(new InputSource(isr), new DefaultHandler(){
				private String cur="";
				private int step;
				@Override
				public void startDocument() throws SAXException{
					step=0;
				}
				@Override
				public void startElement(String uri, String localName,String qName, Attributes attributes)
						throws SAXException {
					cur=localName;
				}
				@Override
				public void characters(char[] ch, int start, int length)
				throws SAXException {
					String str = new String(ch,start,length).trim();
					if(str!=null&&!str.equals("")){
						if(cur.equals("url")){
							apkUrl=str;
							Log.i("update",str);
						}
						if(cur.equals("versioncode")){
							newVersioncode=Integer.parseInt(str);
						}
						if(cur.equals("versionname")){
							newVersionname=str;
						}
						if(cur.equals("versiontxt")){
							newVersiontxt=str.replace("\\r\\n", "\r\n");
						}
					}
				}
				@Override
				public void endElement(String uri, String localName, String qName)
						throws SAXException {
					step++;
				}
				@Override
				public void endDocument() throws SAXException {
					super.endDocument();
				}
			});

		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(ParserConfigurationException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return diffVersion(newVersioncode);
	}
	
	private boolean diffVersion(int ver){
		boolean flag=true;
		try{
			curVersion = getPackageManager().getPackageInfo("com.telbetia.android", 0).versionCode;
			flag=curVersion<ver;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return flag;
	}
	private boolean downloadAPK(String Url) throws Exception{
		boolean b=true;
		try{
			
			// 获取固件下载保存的文件名
			File file = getUpdateFile();
			URL url = new URL(Url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 设置固件下载超时时间
			con.setConnectTimeout(2000);
			con.setReadTimeout(5000);
			con.connect();
			fileSize = con.getContentLength();
			sendMsg(0);
			InputStream is = con.getInputStream();
			FileOutputStream fos = null;
			try{
			
				fos = new FileOutputStream(file);
			
			byte[] buffer = new byte[1024];
			int i;
			while((i=is.read(buffer))!=-1){
				fos.write(buffer,0,i);
				downLoadedFileSize+=i;
				sendMsg(1);
				
			}
			}finally{
				try{
					is.close();
				}finally{
					if(fos!=null){
						fos.close();
					}
				}
			}
		}catch(Exception e){
			throw e;
		}
		return b;
	}
	private File getUpdateFile() throws IOException{
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/hb10010/");
		if(!dir.exists()){
			dir.mkdirs();
		}
		File file = new File(dir, newVersionname + ".apk");
		if(!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)){
			throw new IOException("Invalid update file name");
		}
		return file;
	}

    private void sendMsg(int flag){
        Message msg = new Message();
        msg.what = flag;
        mProgressHandler.sendMessage(msg);
    }

	private boolean installAPK(){
		boolean b=false;
		try{
			File updateFile = getUpdateFile();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(updateFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
			b=true;
		 }catch(Exception e){
			 
		 }
		return b;
	}
	
	private class AdsThread extends Thread {

		public AdsThread() {
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				List<NewActivityInfo> l= new Vector<NewActivityInfo>();
				NewActivityInfo actInfo = null;
				String result = getAds();
				String success = JSON.parseObject(result).getString("success");
				android.util.Log.v("hunter","------------"+result);
				if (success.equals("true")) {
					JSONArray actList = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("activityList");
					for (int i = 0; i < actList.size(); i++) {
						JSONObject actObject = actList.getJSONObject(i);
						actInfo = JSON.toJavaObject(actObject, NewActivityInfo.class);
						l.add(actInfo);
					}
					if(mCache.containsKey("MainAds")){
						mCache.remove("MainAds");
					}
					mCache.put("MainAds", l);
					msg.obj = l;
				}
				msg.what = GETADSDONE;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = GETADSDONE;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	private class CheckThread extends Thread {
		private Handler handler;
		public CheckThread(Handler handler) {
			this.handler = handler;
		}
		public void run() {
			try {
				Thread.sleep(1000);
				if (checkNewVersion()) {
					Message msg = this.handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("zt", DIALOG_YES_NO_MESSAGE);
					msg.setData(b);
					this.handler.sendMessage(msg);
				} else {
					Message msg = this.handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("zt", 2);
					msg.setData(b);
					this.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = this.handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("zt", 0);
				b.putString("error", e.getMessage());
				msg.setData(b);
				this.handler.sendMessage(msg);
			}
		}
	}
	
	private String getAds() throws MalformedURLException,IOException,HollyphoneException{
		String rlt = null;

		String url = Hollyphone.getSERVER() + "Activity/queryHomePageActivity";
		HollyphoneParameters bundle = new HollyphoneParameters();

		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo());
		bundle.add("vestAreaId",userInfo.getVestAreaId());
		bundle.add("productNo",userInfo.getProductNo());
		bundle.add("systemType","Android");
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);

		return rlt;
	}
	
	private String checkRealname(String userno) throws MalformedURLException,IOException,HollyphoneException{
		String rlt = null;
		String url = Hollyphone.getSERVER() + "RealNameRegistration/realnameValidate";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userno:userInfo.getMobileTeleNo());
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null,false);
		return rlt;
	}
	
	private String getData() throws MalformedURLException,IOException,HollyphoneException{
		String rlt = null;
		String url = Hollyphone.getSERVER() + "cs/searchGuessAttentionDetails";
		String userName=userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo();
		if(!TextUtils.isEmpty(userName)){
			HollyphoneParameters bundle = new HollyphoneParameters();
			bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo());
			bundle.add("serviceCode", "GREALFEE");
			bundle.add("serviceMethod", "realTime");
			rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);
		}
		return rlt;
	}
	
	private String getMainMenu() throws MalformedURLException, IOException, HollyphoneException{
		String rlt = null;
		String url = Hollyphone.getSERVER() + "UserMenu/queryHomePageMenu";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo());
		bundle.add("vestAreaId",userInfo.getVestAreaId());
		bundle.add("networktype",userInfo.getNetWork());
		bundle.add("brand",userInfo.getCustomerBrand());
		bundle.add("customerlevel",userInfo.getCustomLevel());
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);

		return rlt;
	}
	
	private class MainMenuThread extends Thread {

		public MainMenuThread() {
		}

		@Override
		public void run() {
			Message msg = new Message();
			try {
				String result = getMainMenu();
				boolean status = JSON.parseObject(result).getBooleanValue("success");
				if (status) {
					JSONArray actList = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("usermenus");
					List<MenuItems> menusCache=new Vector<MenuItems>();
					for (int i = 0; i < actList.size(); i++) {
						JSONObject actObject = actList.getJSONObject(i);
						MenuItems actInfo = JSON.toJavaObject(actObject, MenuItems.class);
						menusCache.add(actInfo);
					}
					if(mCache.containsKey("MainMenus")){
						mCache.remove("MainMenus");
					}
					mCache.put("MainMenus", menusCache);
					//取0，1两个菜单放到mGvTop上
					if(menusCache.size()>2){
						menusTopList.clear();
						menusTopList.addAll(menusCache.subList(0, 2));
						menusBottomList.clear();
						menusBottomList.addAll(menusCache.subList(2, menusCache.size()));
					}else if(menusCache.size()>0&&menusCache.size()<=2){
						menusTopList.clear();
						menusTopList.addAll(menusCache);
					}
				}
				msg.what = GETMENUDONE;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = GETMENUDONE;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	public class GalleryAdapter extends BaseAdapter {

		Context mContext;

		private ImageWorkLoader imageWorker;

		public GalleryAdapter(Context context) {
			this.mContext = context;
			imageWorker = new ImageResizLoader(context, MainActivityNew.this
					.getWindowManager().getDefaultDisplay()
					.getWidth(), MainActivityNew.this
					.getWindowManager().getDefaultDisplay().getHeight()/5);
			imageWorker.setLoadingImage(R.drawable.media_center_default);
		}


		public int getCount() {
			return adsList.size();
		}


		public Object getItem(int position) {

			return null;
		}


		public long getItemId(int position) {
			return 0;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				imageView = new ImageView(mContext);
				int width=getWindowManager().getDefaultDisplay().getWidth();
				int hight=getWindowManager().getDefaultDisplay().getHeight()/5;
				imageView.setLayoutParams(new Gallery.LayoutParams(width, hight));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.img=imageView;
				convertView = imageView;
				convertView.setTag(holder);
			} else {
				imageView = ((ViewHolder)convertView.getTag()).img;
			}
			String imageUrl = adsList.get(position)
					.getHpimgurl();
			String hdid=adsList.get(position).getId();
			ViewHolder holder=(ViewHolder)convertView.getTag();
			holder.img.setTag(imageUrl);
			imageWorker.loadImage(imageUrl, holder.img);
			return convertView;
		}

		void setExitTasksEarly(boolean exitTasksEarly) {
			imageWorker.setExitTasksEarly(exitTasksEarly);
		}

	}
	
	/** 定时切换广告 */
	private class MyTask extends TimerTask {
		@Override
		public void run() {
			if(!isTouch){
				mHandler.sendEmptyMessage(0);
			}
		}
	}

	public class ViewHolder {

		public void setTag(Object obj) {
			mTag = obj;
		}

		protected Object mTag;

		ImageView img;

		TextView con;

		TextView tvNum;

		LinearLayout main;

		View bgMenu;
		
		View imgChoujiang;
		
		TextView title;
	}
	
	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			
             ExitDialog dialog = new ExitDialog(this);

             dialog.show();

             return true;

		}

		return super.onKeyDown(keyCode, event);

	}

	@Override

	protected void onDestroy() {

		super.onDestroy();

		mGalleryAdapter.setExitTasksEarly(true);

		mTimer.cancel();

		unregisterReceiver(receiveMsg);
		
		unregisterReceiver(bcrUserChange);
	}
	
	// 更新的线程

		Runnable updateRunnable = new Runnable() {

			public void run() {

				try {

					Thread.sleep(2000);

				} catch (InterruptedException e) {

					e.printStackTrace();

				}

				DBAdapter dbAdapter = new DBAdapter(MainActivityNew.this);

				dbAdapter.open();

				MessCount = dbAdapter.unread();

				dbAdapter.close();

				Message message = new Message();

				message.what = 1;

				message.arg1 = MessCount;

				upHandler.sendMessage(message);

			}

		};

		private Handler upHandler = new Handler() {

			@Override

			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				if (msg.what == 1) {

					home_msg_num_tv.setVisibility(View.VISIBLE);

					if (msg.arg1 == 0) {

						home_msg_num_tv.setVisibility(View.GONE);

					} else {

						home_msg_num_tv.setText(String.valueOf(msg.arg1));

					}

				}

			}

		};
		
		/*
		 * 下载新版本安装包的线程
		 */
		private class UpdateThread extends Thread {
			private Handler handler;

			public UpdateThread(Handler handler) {
				this.handler = handler;
			}

			public void run() {
				try {
					if(downloadAPK(apkUrl)){
						Message msg = this.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("zt", DOWN);
						msg.setData(b);
						this.handler.sendMessage(msg);
					}else{
						Message msg = this.handler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("zt", 2);
						msg.setData(b);
						this.handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = this.handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("zt", DOWN_ERROR);
					b.putString("error", e.getMessage());
					msg.setData(b);
					this.handler.sendMessage(msg);
				}
			}
		}
		
		private Thread threadHuaFei;
		/**
		 * 处理话费信息的runnable对象
		 */
		private Runnable loadHuaFei=new Runnable(){
			@Override
			public void run() {
				for(int i=0;i<3;i++){
					try{
						gettingCost=true;
						Message message=mHandler.obtainMessage();
						String huaFeiResult=getData();
						if(huaFeiResult==null){
							sendMessage(9001);
							return;
						}
						if (JSON.parseObject(huaFeiResult).getString("success").equals("true")) {
							JSONObject yourAttObject = JSON.parseObject(huaFeiResult).getJSONObject("returnDTO").getJSONArray("attentionList").getJSONObject(0);
							attentionList = JSON.toJavaObject(yourAttObject,AttentionList.class);
							message.what=SHOWHUAFEI;
						}else{
							message.what=HUAFEIFAIL;
						}
						mHandler.sendMessage(message);
						return;
					}catch (HollyphoneException e) {
						if (i==2&&e.getStatusCode()==6001) {
							sendMessage(6001);
						}else if (i==2) {
							sendMessage(9000);
						}
					}catch (Exception e) {
						e.printStackTrace();
						if (i==2) {
							sendMessage(9000);
						}
					}
				}
			}
		};
		
		
		
		
		private void sendMessage(int what){
			mHandler.sendEmptyMessage(what);
		}
		
		/**
		 *首页上的功能模块，布局使用grid，每个grid的内容相同，重用同一个adpater
		 */
		public class MenuAdapter extends BaseAdapter {

			private LayoutInflater mInflater;

			private List<MenuItems> mMenuList=new Vector<MenuItems>();
			
			private int type=0;//营厅导航功能0，扩展功能和消息通知1.第一行和第二行的颜色不一样

			public MenuAdapter(Context context,List<MenuItems> mList,int mType) {
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mMenuList.clear();
				mMenuList.addAll(mList);
				type=mType;
			}


			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView==null) {
					convertView=mInflater.inflate(R.layout.menuitem, parent, false);
					holder=new ViewHolder();
					
					holder.title=(TextView)convertView.findViewById(R.id.menuitem_tv);
					holder.img=(ImageView)convertView.findViewById(R.id.menuitem_iv);
					holder.imgChoujiang=(ImageView)convertView.findViewById(R.id.menuitem_choujiang);
					holder.bgMenu=(View)convertView.findViewById(R.id.rl_home_menu);
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder)convertView.getTag();
				}
				if(type==MORE&&position%2==0){
					holder.bgMenu.setBackgroundResource(R.drawable.home_grid_green);
				}else if(type==MORE&&position%2==1){
					holder.bgMenu.setBackgroundResource(R.drawable.home_grid_indigoblue);
				}
				holder.title.setText(mMenuList.get(position).getMenuname());
				String menucode=mMenuList.get(position).getMenucode();
				if("01105".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.ic_dialog_email);
				}else if("0110801".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_phoneguide);
				}else if("01106".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_campaign);
				}else if("01104".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_meida);
				}else if("0110802".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_sms);
				}else if("0110702".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_ring);
				}else if("0110803".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_usefulnum);
				}else if("01103".equals(menucode)){
					holder.img.setBackgroundResource(R.drawable.home_chat);
				}
				convertView.setTag(holder);
				return convertView;
			}
	
			@Override
			public final int getCount() {
				return mMenuList.size();
			}
	
			@Override
			public final Object getItem(int position) {
				return mMenuList.get(position);
			}
	
			@Override
			public final long getItemId(int position) {
				return Long.parseLong(mMenuList.get(position).getMenucode());
			}
			
		}
		
		private class MenuOnClick implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 MenuItems mItems=(MenuItems)parent.getItemAtPosition(position);
				 String menucode=mItems.getMenucode();
				if("01105".equals(menucode)){
					 Intent mess = new Intent(MainActivityNew.this,PushMsgActivity.class);
					 startActivity(mess);
				 }else if("0110801".equals(menucode)){//营厅导航
					 Intent newActivity = new Intent(MainActivityNew.this,NavigationInfoActivity.class);
					 startActivity(newActivity);
				 }else if("01106".equals(menucode)){//活动
					  Intent newActivity = new Intent(MainActivityNew.this,NewActivityList.class);
					  startActivity(newActivity);
				 }else if("01104".equals(menucode)){
					  MenuCode menuCode = new MenuCode();
					  Intent inM = new Intent(MainActivityNew.this,menuCode.getActivity("01104"));
					  startActivity(inM);
				 }else if("0110802".equals(menucode)){//短信分类
					  Intent newActivity = new Intent(MainActivityNew.this,SmsTypeActivity.class);
					  startActivity(newActivity);
				 }else if("0110702".equals(menucode)){//铃音中心
					// 首先判断用户如果未登录，弹出到登陆界面
					if (userNo.equals("")) {
						Intent intent = new Intent(MainActivityNew.this, Login.class).
						addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("from", "MainTab");
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent newActivity = new Intent(MainActivityNew.this,Xuanling1Activity.class);
					  startActivity(newActivity);
					}
				 }else if("0110803".equals(menucode)){//常用号码
					  Intent newActivity = new Intent(MainActivityNew.this,CommLinkOrPhoneTab.class);
					  startActivity(newActivity);
				 }else if("01103".equals(menucode)){//聊天
					  // 首先判断用户如果未登录，弹出到登陆界面
					if (userNo.equals("")) {
						Intent intent = new Intent(MainActivityNew.this, Login.class).
						addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("from", "MainTab");
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
					  Intent it = new Intent(MainActivityNew.this, ChatActivity.class);
					  startActivity(it);
					}
				 }else if("01112".equals(menucode)){//实名登记
					  checkShiMing();
				 }else{//其它菜单按菜单编码打开
					  MenuCode menuCode = new MenuCode();
					  if(menuCode.getActivity(menucode)!=null){
						  startActivity(new Intent(MainActivityNew.this,menuCode.getActivity(menucode)).putExtras(menuCode.getBundle(menucode)));
					  }
				 }
			}
			
		}
		
		/**
		 * 实名校验是否正在进行
		 */
		private volatile boolean mWatingCheckShiMing=false;

		/**
		 * 实名校验：已提交过实名登记的看审核结果(5)，未提交的去登记(6)
		 */
		private void checkShiMing(){
			if(mWatingCheckShiMing){
				return;
			}
			mWatingCheckShiMing=true;
			new Thread(){
				public void run(){
					Message msg = new Message();
					try{
						JSONObject result = JSON.parseObject(checkRealname(userNo));
						if(result.getBooleanValue("success")){
							msg.what = TextUtils.isEmpty(result.getJSONObject("returnDTO").getString("rnstatus"))?dengji:huifuxianchang;
						}else{
							msg.what = CHECK_SHIMING_FAILED;
							msg.obj = result.getString("errorString").split(";")[1];
						}
					}catch(Exception e){
						e.printStackTrace();
						msg.what = CHECK_SHIMING_FAILED;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}

	
}
