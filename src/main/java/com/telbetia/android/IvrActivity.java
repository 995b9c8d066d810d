/*
 * Runs an IVR menu session as a grid of numbered keys while a call is in progress. A background
 * thread loads the menu tree from the server into the application-wide root menu, and then a
 * second thread sends a receipt. The grid accepts clicks only after that receipt succeeds. Each
 * item click or title-button press sends a menu code and key to the server on a worker thread, and
 * the result comes back as a Message to one of two main-thread handlers, which move
 * mCurrentIvrMenu down or up the tree, refill mList and refresh the adapter. The screen closes
 * when the hang-up broadcast arrives or when the server reports the session deleted.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.IvrType;
import com.telbetia.android.resource.MessageType;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Vector;

// 简单实现了一些智能语音的功能
public class IvrActivity extends Activity {
	
	/**
	 * Result codes carried in Message.what. GETMENU*, RECEIVEDMENU* and GETDEL* go to mHandler,
	 * while ONCLICK*, ONBACK*, CLICKERROR and BACKERROR go to shandler. Values repeat across the
	 * two groups (GETMENUSUCCESS and ONCLICKSUCCESS are both 1), so a code has a meaning only
	 * together with the handler it is sent to.
	 */
	private static final int GETMENUSUCCESS = 0x1;
	private static final int RECEIVEDMENUSUCCESS = 0x2;
	private static final int RECEIVEDMENUFAIL = 0x3;
	private static final int GETMENUFAIL = 0x0;
	/**
	 * Dialog id for showDialog and onCreateDialog. It shares the value 1 with some message codes,
	 * but dialog ids are a separate id space.
	 */
	private static final int DIALOG_REGETMENU = 0x1;
	private static final int ONCLICKSUCCESS = 0x1;
	private static final int ONCLICKFALSE = 0x0;
	private static final int ONBACKFALSE = 0x2;
	private static final int ONBACKSUCCESS = 0x3;
	private static final int CLICKERROR = 0xA;
	private static final int BACKERROR = 0x9;
	private static final int GETDELSUCCESS = 0x4;
	private static final int GETDELSUCCESSFAIL = 0x5;
	
	/**
	 * Reads mList directly, so any change to mList shows up after the next notifyDataSetChanged.
	 */
	private MyListAdapter listAdapter;
	private ProgressBar mProgressBar;
	private Button imgBtnleft;//上一级,返回
	private Button imgBtnright;//主菜单,首页
	
	private IvrType mMainIvrMenus = new IvrType();
	/**
	 * The level now on screen. Its fields are overwritten in place rather than the object being
	 * replaced. getParentIvrtype links to a snapshot of the previous level, and each snapshot
	 * links to the one before, forming the stack that upward navigation pops.
	 */
	private IvrType mCurrentIvrMenu = new IvrType();
	
	/**
	 * Children of the current level, decoded from its JSON child array. Grid position n shows
	 * mList.get(n). It is replaced both on the main thread and, through BuildList, from
	 * SendBackThread.
	 */
	List<IvrType> mList = new Vector<IvrType>();
	/**
	 * Copy of mList taken just before the grid descends into a child level.
	 */
	List<IvrType> mLastList = new Vector<IvrType>();
	private GridView mGridView; // 菜单网格,定义在ivr_main布局中
	// 电话状态监听
	TelephonyManager manager;
	private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();
	// 数字按键背景图
	int[] mBg = { R.drawable.ivr_num0, R.drawable.ivr_num1,
			R.drawable.ivr_num2, R.drawable.ivr_num3, R.drawable.ivr_num4,
			R.drawable.ivr_num5, R.drawable.ivr_num6, R.drawable.ivr_num7,
			R.drawable.ivr_num8, R.drawable.ivr_num9 };
	/**
	 * At most one click request and one back request run at a time. A new thread is created only
	 * when the previous one is null or has finished.
	 */
	private SendClickThread mClickThread = null;
	private SendBackThread mBackThread = null;
	
	/**
	 * Guards both title buttons. It is set when a back or home request starts and cleared by the
	 * ONBACKFALSE, ONBACKSUCCESS and BACKERROR cases in shandler, so repeated taps are ignored
	 * until the server answers.
	 */
	private boolean isBackOnclick = false;
	/**
	 * Guards grid clicks. It is set during a click request, and it also stays true from a
	 * successful menu load until the receipt succeeds.
	 */
	private boolean isItemOnclick = false;
	
	/**
	 * One thread each for the menu load, the receipt and the delete-status query. Each is started
	 * only if it is not already running.
	 */
	private Thread mGetMenuThread = null;
	private Thread mMenuReceivedThread = null;
	private Thread mGetDelThread=null;
	
	/**
	 * Closes the screen when the IVR hang-up broadcast arrives. It is registered in onCreate with
	 * a sender permission and unregistered in onDestroy.
	 */
	private BroadcastReceiver bcrIvrOnHook = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			IvrActivity.this.finish();
		}
		
	};
	
	private BroadcastReceiver bcrPhoneOnHook = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			IvrActivity.this.finish();
			
		}
		
	};

	/**
	 * Wires up the grid and the title buttons, forces speaker output, registers the hang-up
	 * receiver and starts the first menu load. The load runs on its own thread because it makes a
	 * blocking network request. Its outcome reaches mHandler as GETMENUSUCCESS or GETMENUFAIL.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivr_main);
		mGridView = (GridView) findViewById(R.id.main_ivr_list);
		mGridView.setOnItemClickListener(new ItemListener());

		// The adapter is attached before any data exists, so the grid shows no cells until mList
		// is filled after the load.
		listAdapter = new MyListAdapter(this);
		mGridView.setAdapter(listAdapter);

		imgBtnleft = (Button) findViewById(R.id.main_ivr_back);
		imgBtnleft.setOnClickListener(new TitleOnClick());

		imgBtnright = (Button) findViewById(R.id.main_ivr_home);
		imgBtnright.setOnClickListener(new TitleOnClick());
		
		mProgressBar = (ProgressBar) findViewById(R.id.ivr_progress);
		
		// Switches audio to in-call speaker output before the menu appears.
		OpenSpeaker();

		// 接收断开电话的消息
		registerReceiver(bcrIvrOnHook, new IntentFilter(
				MessageType.IVR_CALL_ONHOOK),
				"android.permission.HOLLY_10010_HB", null);
		
		// On a fresh creation the field is null, so the load always starts here.
		if (mGetMenuThread == null || !mGetMenuThread.isAlive())
		{
			mGetMenuThread = new Thread(mIVR);
			// Start the operation
			mGetMenuThread.start();
		}
		
		manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Registered once per creation and removed at onDestroy.
		manager.listen(phoneStateListener,
		PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Runs the delete-status check on every start, including returns from screens opened by menu
	 * items. A session that was ended on the server therefore closes this screen as soon as it
	 * becomes visible again.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (mGetDelThread == null || !mGetDelThread.isAlive())
		{
			mGetDelThread = new Thread(mGetDeleteInfo);
			// Start the operation
			mGetDelThread.start();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);  // 友盟统计
	}

	/**
	 * The empty body means the system back key leaves the screen open. Levels are left only
	 * through the two title buttons, and the screen itself closes on hang-up or when the session
	 * ends.
	 */
	public void onBackPressed() {
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and the call-state listener registered in onCreate.
		unregisterReceiver(bcrIvrOnHook);
		manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	//startActivityForResult() 启动的界面返回后的结果处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every screen opened from a menu item uses request code R.id.ivr_item_bg. When one
		// returns result code R.id.ivr_item_title, the level pushed by the click that opened it is
		// popped with the same upward request the back button sends. With any other result code,
		// the current level stays on the item that opened the screen.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.id.ivr_item_bg && resultCode == R.id.ivr_item_title)
		{
			mProgressBar.setVisibility(View.VISIBLE);
			// The flag is set even if an earlier back thread is still alive and no new one starts.
			// In that case the running thread's result message clears it.
			isBackOnclick = true; 
			if (mBackThread == null || !mBackThread.isAlive())
			{
				mBackThread = new SendBackThread("upward",  true);
				mBackThread.start();
			}
		}
		
	}
	
	/**
	 * Builds the retry dialog shown after a failed menu load or a failed receipt. OK starts a new
	 * load unless one is already running, and Cancel closes the screen. Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch (id)
		{
		case DIALOG_REGETMENU:
			dialog = new AlertDialog.Builder(IvrActivity.this).setIcon(
					android.R.drawable.ic_dialog_info).setTitle(
					R.string.attention).setMessage(R.string.getmenufalse)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mGetMenuThread == null || !mGetMenuThread.isAlive())
									{
										mGetMenuThread = new Thread(mIVR);
										// Start the operation
										mGetMenuThread.start();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									IvrActivity.this.finish();
								}
							}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Rebuilds mCurrentIvrMenu and mList for a target level. With isnew true it copies every field
	 * from the application's root menu. With false it copies the fields of the parent snapshot and
	 * then moves the parent link one step up. Example: at level B whose parent is A, and A's
	 * parent is root, BuildList(false) leaves the current slot holding A's fields with parent
	 * root, and mList holding A's children.
	 */
	private void BuildList(boolean isnew)
	{
		// 重建当前菜单及mList: isnew为true时回到根菜单,否则回到上一级菜单
		if (isnew)//删除mList中所有元素,将根菜单的子菜单放入mList
		{
			MyApplication myApplication = (MyApplication) getApplication();
			mCurrentIvrMenu.setBrand(myApplication.mIvrRootMenu.getBrand());
			mCurrentIvrMenu.setChilds(myApplication.mIvrRootMenu.getChilds());
			mCurrentIvrMenu.setEffective(myApplication.mIvrRootMenu.getEffective());
			mCurrentIvrMenu.setIconname(myApplication.mIvrRootMenu.getIconname());
			mCurrentIvrMenu.setIcontype(myApplication.mIvrRootMenu.getIcontype()); 
			mCurrentIvrMenu.setId(myApplication.mIvrRootMenu.getId());
			mCurrentIvrMenu.setKeynumber(myApplication.mIvrRootMenu.getKeynumber()); 
			mCurrentIvrMenu.setMenucode(myApplication.mIvrRootMenu.getMenucode());   
			mCurrentIvrMenu.setMenudescribe(myApplication.mIvrRootMenu.getMenudescribe());
			mCurrentIvrMenu.setMenuname(myApplication.mIvrRootMenu.getMenuname());
			mCurrentIvrMenu.setMenuorder(myApplication.mIvrRootMenu.getMenuorder()); 
			mCurrentIvrMenu.setMenuposition(myApplication.mIvrRootMenu.getMenudescribe());
			mCurrentIvrMenu.setParentid(myApplication.mIvrRootMenu.getParentid());
			mCurrentIvrMenu.setParentMenu(myApplication.mIvrRootMenu.getParentMenu());
			mCurrentIvrMenu.setRedirecttype(myApplication.mIvrRootMenu.getRedirecttype());
			mCurrentIvrMenu.setRemark1(myApplication.mIvrRootMenu.getRemark1()); 
			mCurrentIvrMenu.setRemark2(myApplication.mIvrRootMenu.getRemark2());
			mCurrentIvrMenu.setRemark3(myApplication.mIvrRootMenu.getRemark3());
			mCurrentIvrMenu.setUsermenucode(myApplication.mIvrRootMenu.getUsermenucode());
			mList.clear();
			// Children are decoded into a separate list first and then added to mList in one
			// addAll call.
			List<IvrType> menusCache = new Vector<IvrType>();//初始化一vector对象
			// Creates one IvrType per JSON object, in the order the server sent them, which is
			// also the grid order.
			for (int a = 0; a < mCurrentIvrMenu.getChilds().size(); a++)//getChilds()是一个JSONArray
			{
				IvrType ivrType = JSON.toJavaObject(
						mCurrentIvrMenu.getChilds().getJSONObject(a),
						IvrType.class);
				menusCache.add(ivrType);
			}
			mList.addAll(menusCache);
		}
		else
		{
			mCurrentIvrMenu.setBrand(mCurrentIvrMenu.getParentIvrtype().getBrand());
			mCurrentIvrMenu.setChilds(mCurrentIvrMenu.getParentIvrtype().getChilds());
			mCurrentIvrMenu.setEffective(mCurrentIvrMenu.getParentIvrtype().getEffective());
			mCurrentIvrMenu.setIconname(mCurrentIvrMenu.getParentIvrtype().getIconname());
			mCurrentIvrMenu.setIcontype(mCurrentIvrMenu.getParentIvrtype().getIcontype()); 
			mCurrentIvrMenu.setId(mCurrentIvrMenu.getParentIvrtype().getId());
			mCurrentIvrMenu.setKeynumber(mCurrentIvrMenu.getParentIvrtype().getKeynumber()); 
			mCurrentIvrMenu.setMenucode(mCurrentIvrMenu.getParentIvrtype().getMenucode());   
			mCurrentIvrMenu.setMenudescribe(mCurrentIvrMenu.getParentIvrtype().getMenudescribe());
			mCurrentIvrMenu.setMenuname(mCurrentIvrMenu.getParentIvrtype().getMenuname());
			mCurrentIvrMenu.setMenuorder(mCurrentIvrMenu.getParentIvrtype().getMenuorder()); 
			mCurrentIvrMenu.setMenuposition(mCurrentIvrMenu.getParentIvrtype().getMenudescribe());
			mCurrentIvrMenu.setParentid(mCurrentIvrMenu.getParentIvrtype().getParentid());
			mCurrentIvrMenu.setParentMenu(mCurrentIvrMenu.getParentIvrtype().getParentMenu());
			mCurrentIvrMenu.setRedirecttype(mCurrentIvrMenu.getParentIvrtype().getRedirecttype());
			mCurrentIvrMenu.setRemark1(mCurrentIvrMenu.getParentIvrtype().getRemark1()); 
			mCurrentIvrMenu.setRemark2(mCurrentIvrMenu.getParentIvrtype().getRemark2());
			mCurrentIvrMenu.setRemark3(mCurrentIvrMenu.getParentIvrtype().getRemark3());
			mCurrentIvrMenu.setUsermenucode(mCurrentIvrMenu.getParentIvrtype().getUsermenucode());
			if (mCurrentIvrMenu.getParentIvrtype() != null)
			{
				// Moves the parent link to the grandparent, so the next upward step lands one
				// level higher.
				mCurrentIvrMenu.setParentIvrtype(mCurrentIvrMenu.getParentIvrtype().getParentIvrtype());
				mList.clear();
				List<IvrType> menusCache = new Vector<IvrType>();
				for (int a = 0; a < mCurrentIvrMenu.getChilds().size(); a++)
				{
					IvrType ivrType = JSON.toJavaObject(
							mCurrentIvrMenu.getChilds().getJSONObject(a),
							IvrType.class);
					menusCache.add(ivrType);
				}
				mList.addAll(menusCache);
			}
			else
			{
				mCurrentIvrMenu.setParentIvrtype(null);
				mList.clear();
				List<IvrType> menusCache = new Vector<IvrType>();
				for (int a = 0; a < mCurrentIvrMenu.getChilds().size(); a++)
				{
					IvrType ivrType = JSON.toJavaObject(
							mCurrentIvrMenu.getChilds().getJSONObject(a),
							IvrType.class);
					menusCache.add(ivrType);
				}
				mList.addAll(menusCache);
			}
			
		}
	}
	
	/**
	 * Puts audio in call mode. If the speakerphone is off, it turns it on and raises the
	 * voice-call stream to its maximum, using flag 0 so no volume UI is shown. Any exception is
	 * printed and ignored, so the screen still opens with audio left as it was.
	 */
	public void OpenSpeaker(){
		try{
			AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
						
			if (!audioManager.isSpeakerphoneOn()){
				//采用外放方式,并将通话音量调到最大
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	 }
	
	/**
	 * Reports a key press to the sendMenucode endpoint with the user number from the login
	 * preferences, the menu code and the key. SendClickThread sends the item's own code and key.
	 * SendBackThread sends an empty code with "*" for one level up or "#" for the root. The
	 * request blocks, so callers run on worker threads. Failures propagate as the declared
	 * exceptions.
	 */
	private String getIvrMenuClicked(String menucode, String keynumber)
			throws MalformedURLException, IOException, HollyphoneException 
	{
		String url = Hollyphone.getIVRSERVER() + "sendMenucode";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", ""); 
		// A stored literal string "null" is treated like a missing number and sent as empty.
		if (userNo.equals("null")){userNo = "";}
		bundle.add("mobileTeleNo",userNo);
		bundle.add("menucode", menucode);
		bundle.add("keynumber", keynumber);
		Hollyphone holly = Hollyphone.getInstance();
		String rlt = holly.request(this, url, bundle, "GET", null);
		return rlt;
		
	}
	
	/**
	 * Fetches the menu tree for the user's number and brand. The brand falls back to OTHER when
	 * none was stored at login. Only mIVR calls this.
	 */
	private String getIvrMenu() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getIVRSERVER() + "queryIvrMenu";

		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String customerBrand = userInfo.getString("CustomerBrand", "OTHER");
		String userNo = userInfo.getString("UserNo", ""); 
		if (userNo.equals("null")){userNo = "";}
		bundle.add("mobileTeleNo", userNo);
		bundle.add("brand", customerBrand);
		Hollyphone holly = Hollyphone.getInstance();
		String rlt = holly.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * Sends the receipt telling the server the menu has arrived. mIVRReceived calls it after each
	 * successful load.
	 */
	private String getIvrMenuReceived() throws MalformedURLException,
			IOException, HollyphoneException 
	{
		String url = Hollyphone.getIVRSERVER() + "clientReturnReceipt";
		
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", ""); 
		if (userNo.equals("null")){userNo = "";}
		bundle.add("mobileTeleNo",userNo);
		Hollyphone holly = Hollyphone.getInstance();
		String rlt = holly.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	/**
	 * Asks the server whether this user's session has been deleted. mGetDeleteInfo reads success
	 * and returnDTO.isdelete from the reply.
	 */
	private String getDeleteInfo() throws MalformedURLException,
			IOException, HollyphoneException {
		String url =Hollyphone.getIVRSERVER()+ "queryDeleteInfo";
		
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", ""); 
		if (userNo.equals("null")){userNo = "";}
		bundle.add("mobileTeleNo",userNo);
		Hollyphone holly = Hollyphone.getInstance();
		String rlt = holly.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	class MyPhoneStateListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			// 0 挂断
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			// 1 接听
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			// 2 响铃
			case TelephonyManager.CALL_STATE_RINGING:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	/**
	 * Loads the menu. It stores returnDTO.ivrmenus as the children of the application-wide root
	 * menu and returnDTO.currentmenucode as the pushed menu code, then posts GETMENUSUCCESS. Any
	 * exception, such as a null response, a missing returnDTO or a parse error, posts GETMENUFAIL,
	 * which shows the retry dialog.
	 */
	private Runnable mIVR = new Runnable() 
	{
		public void run()
		{
			Message m = new Message();
			try 
			{
				String result = getIvrMenu();
				MyApplication myApplication = (MyApplication) getApplication();
				// Every occurrence of the text null is replaced by '' before parsing. A JSON value
				// such as "menucode":null therefore becomes "menucode":'' and is read as an empty
				// string rather than null.
				JSONObject mJson = JSON.parseObject(result.replace("null", "''"));
				JSONArray mJsonArray=mJson.getJSONObject("returnDTO").getJSONArray("ivrmenus");
				// The root object lives in MyApplication, so the loaded tree outlives this screen.
				// Only its children are replaced here.
				myApplication.mIvrRootMenu.setChilds(mJsonArray);
				myApplication.mIvrPushMenuCode=mJson.getJSONObject("returnDTO").getString("currentmenucode");
				m.what = GETMENUSUCCESS;
				mHandler.sendMessage(m);
			} 
			catch (Exception e) 
			{
				m.what = GETMENUFAIL;
				mHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Sends the receipt and maps success true to RECEIVEDMENUSUCCESS, which unlocks the grid. A
	 * false value, a missing success field (the unboxing throws) or any other exception gives
	 * RECEIVEDMENUFAIL, which shows the retry dialog.
	 */
	private Runnable mIVRReceived = new Runnable() 
	{
		public void run()
		{
			Message m = new Message();
			try 
			{
				JSONObject mJson = JSON.parseObject(getIvrMenuReceived().replace("null", "''"));
				boolean succuss =mJson.getBoolean("success");
				if (succuss)
				{
					m.what = RECEIVEDMENUSUCCESS;
					mHandler.sendMessage(m);
				}
				else
				{
					m.what = RECEIVEDMENUFAIL;
					mHandler.sendMessage(m);
				}
			} 
			catch (Exception e) 
			{
				m.what = RECEIVEDMENUFAIL;
				mHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Checks the delete status. With success true, an isdelete of "true" sets arg2 to 1 and a
	 * message text, while "false" or any other value leaves arg2 at its default of 0; both cases
	 * post GETDELSUCCESS. A false success or any exception posts GETDELSUCCESSFAIL, which also
	 * closes the screen.
	 */
	private Runnable mGetDeleteInfo= new Runnable() 
	{
		public void run()
		{
			Message m = new Message();
			try 
			{
				JSONObject mJson = JSON.parseObject(getDeleteInfo().replace("null", "''"));
				boolean succuss =mJson.getBoolean("success");
				// Read before success is checked, so a reply without returnDTO or isdelete throws
				// and ends in the failure path even when success is true.
				String  isdelete=mJson.getJSONObject("returnDTO").getString("isdelete");
				
				if (succuss)
				{
					if (isdelete.equals("true")) {
						m.arg2=1;
						m.obj="您的通话已结束,如需帮助请重新拨打!";
						
					}
					else if(isdelete.equals("false")) {
						m.arg2=0;
					}		
					m.what = GETDELSUCCESS;
					mHandler.sendMessage(m);
				}
				else
				{
					m.what =GETDELSUCCESSFAIL;
					mHandler.sendMessage(m);
				}
			} 
			catch (Exception e) 
			{
				m.what = GETDELSUCCESSFAIL;
				mHandler.sendMessage(m);
			}
		}
	};
	
	/**
	 * Handles the results of click and back requests. The Handler is created as a field on the
	 * main thread, so it runs there. ONCLICKSUCCESS pushes the clicked item as the new current
	 * level. The back cases only clear flags, redraw and hide the progress bar, because
	 * SendBackThread has already rebuilt the data.
	 */
	Handler shandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			// 点击
			case ONCLICKSUCCESS:
				// Unlocks the grid first, so every later branch leaves it clickable again,
				// including those that open another screen.
				mProgressBar.setVisibility(View.GONE);
				mGridView.setEnabled(true);
				isItemOnclick = false;
				IvrType ivrcache = (IvrType)msg.obj;
				List<IvrType> menusCache = new Vector<IvrType>();
				/* 缓存当前未点击前的节点数据 */
				IvrType ivrParent = new IvrType();
				// Copies field by field so the snapshot keeps the old values after mCurrentIvrMenu
				// is overwritten below. It also takes the current parent link, so the chain grows
				// by one snapshot per successful click. Example: root → A → B leaves B as current,
				// its parent a copy of A, whose parent is a copy of root.
				ivrParent.setBrand(mCurrentIvrMenu.getBrand());
				ivrParent.setChilds(mCurrentIvrMenu.getChilds());
				ivrParent.setEffective(mCurrentIvrMenu.getEffective());
				ivrParent.setIconname(mCurrentIvrMenu.getIconname());
				ivrParent.setIcontype(mCurrentIvrMenu.getIcontype()); 
				ivrParent.setId(mCurrentIvrMenu.getId()); 
				ivrParent.setKeynumber(mCurrentIvrMenu.getKeynumber()); 
				ivrParent.setMenucode(mCurrentIvrMenu.getMenucode());
				ivrParent.setMenudescribe(mCurrentIvrMenu.getMenudescribe()); 
				ivrParent.setMenuname(mCurrentIvrMenu.getMenuname());
				ivrParent.setMenuorder(mCurrentIvrMenu.getMenuorder()); 
				ivrParent.setMenuposition(mCurrentIvrMenu.getMenudescribe());   
				ivrParent.setParentid(mCurrentIvrMenu.getParentid()); 
				ivrParent.setParentMenu(mCurrentIvrMenu.getParentMenu());  
				ivrParent.setRedirecttype(mCurrentIvrMenu.getRedirecttype()); 
				ivrParent.setRemark1(mCurrentIvrMenu.getRemark1());
				ivrParent.setRemark2(mCurrentIvrMenu.getRemark2());
				ivrParent.setRemark3(mCurrentIvrMenu.getRemark3());
				ivrParent.setUsermenucode(mCurrentIvrMenu.getUsermenucode());
				ivrParent.setParentIvrtype(mCurrentIvrMenu.getParentIvrtype());
				/* 当前节点设为点击后节点的父节点 */
				mCurrentIvrMenu.setParentIvrtype(ivrParent);
				/* 对当前节点重新赋值 */
				mCurrentIvrMenu.setBrand(ivrcache.getBrand());
				// The children stay a JSON array here. They become IvrType objects only when mList
				// is refilled from them.
				mCurrentIvrMenu.setChilds(ivrcache.getChilds());
				mCurrentIvrMenu.setEffective(ivrcache.getEffective());
				mCurrentIvrMenu.setIconname(ivrcache.getIconname());
				mCurrentIvrMenu.setIcontype(ivrcache.getIcontype()); 
				mCurrentIvrMenu.setId(ivrcache.getId());
				mCurrentIvrMenu.setKeynumber(ivrcache.getKeynumber()); 
				mCurrentIvrMenu.setMenucode(ivrcache.getMenucode());
				mCurrentIvrMenu.setMenudescribe(ivrcache.getMenudescribe()); 
				mCurrentIvrMenu.setMenuname(ivrcache.getMenuname());
				mCurrentIvrMenu.setMenuorder(ivrcache.getMenuorder()); 
				mCurrentIvrMenu.setMenuposition(ivrcache.getMenudescribe());   
				mCurrentIvrMenu.setParentid(ivrcache.getParentid()); 
				mCurrentIvrMenu.setParentMenu(ivrcache.getParentMenu());  
				mCurrentIvrMenu.setRedirecttype(ivrcache.getRedirecttype()); 
				mCurrentIvrMenu.setRemark1(ivrcache.getRemark1());
				mCurrentIvrMenu.setRemark2(ivrcache.getRemark2());
				mCurrentIvrMenu.setRemark3(ivrcache.getRemark3());
				mCurrentIvrMenu.setUsermenucode(ivrcache.getUsermenucode());
				// 菜单位置为2时按跳转类型打开对应界面,否则进入下一级菜单或在线客服
				if (ivrcache.getMenuposition().equals("2")) 
				{
					// Position "2" items open a screen instead of a sub-menu. Redirecttype "1"
					// picks a built-in screen by usermenucode, "2" opens usermenucode as a web
					// address with user data appended, and "3" does nothing. The grid keeps its
					// old items in these cases, although the current level already points at the
					// clicked item.
					if (ivrcache.getRedirecttype().equals("1"))// 打开本地界面
					{
						// A code matching none of the branches below opens no screen.
						String todo = ivrcache.getUsermenucode();
						if (todo.equals("10010002002001001")) 
						{// 网络投诉
							
							Intent newActivity = new Intent(IvrActivity.this,NetWorkComplaint.class);
							// Every screen is opened with request code R.id.ivr_item_bg, which
							// onActivityResult checks before stepping back up.
							IvrActivity.this.startActivityForResult(newActivity, R.id.ivr_item_bg);
						}
						else if (todo.equals("10010002001001"))
						{// 普通投诉
							Intent newActivity = new Intent(IvrActivity.this,ComplaintMain.class);
							IvrActivity.this.startActivityForResult(newActivity, R.id.ivr_item_bg);

						}
						else if (todo.equals("10010002003001"))
						{// 意见反馈
							Intent newActivity = new Intent(IvrActivity.this,FeedBackActivity.class);
							IvrActivity.this.startActivityForResult(newActivity,R.id.ivr_item_bg);

						}
						else if (todo.equals("10010001001001001"))
						{// 宽带受理
							Intent newActivity = new Intent(IvrActivity.this,BroadBandInstallActivity.class);
							IvrActivity.this.startActivityForResult(newActivity,R.id.ivr_item_bg);
						}
						else if (todo.equals("10010001002001001"))//3G查询与办理
						{
							Intent newActivity = new Intent(IvrActivity.this,New3g186Activity.class);
							IvrActivity.this.startActivityForResult(newActivity,R.id.ivr_item_bg);
						}
						else if(todo.equals("10010001003003001"))//更改数据流量套餐业务
						{
							// 更改业务
							Intent newActivity = new Intent(IvrActivity.this,AppointGprsFor3GActivity.class);
							IvrActivity.this.startActivityForResult(newActivity,R.id.ivr_item_bg);

						}
						else if (todo.equals("10010007002"))
						{// 打开固定网页
							// Opens a fixed page in RobotWebActivity, passing the same id extra as
							// the redirecttype 2 branch.
							Intent in = new Intent();
							Bundle urlBundle = new Bundle();
							urlBundle.putString("url", "http://portal.example/");
							urlBundle.putString("id", "NewActivityDetail");
							in.putExtras(urlBundle);
							in.setClass(IvrActivity.this, RobotWebActivity.class);
							IvrActivity.this.startActivityForResult(in,R.id.ivr_item_bg);
						}
						else if (todo.equals("10010006"))
						{// 活动列表
							Intent newActivity = new Intent(IvrActivity.this,NewActivityList.class);
							IvrActivity.this.startActivityForResult(newActivity,R.id.ivr_item_bg);
						}

					}
					else if (ivrcache.getRedirecttype().equals("2")) 
					{//接入端到端网页方式
						// Query values come from the login preferences, and missing ones become
						// empty. Example: usermenucode X and user 123 give
						// X?mobileTeleNo=123&vestAreaId=…&productNo=…&activityId=&systemType=android&customerBrand=…,
						// with activityId always empty.
						SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
						String userNo = userInfo.getString("UserNo", "");
						if (userNo.equals("null")){userNo = "";}
						String vestAreaId = userInfo.getString("VestAreaId", "");
						String productNo = userInfo.getString("ProductNo", "");
						String customerBrand =userInfo.getString("CustomerBrand", "");

						Intent in = new Intent();
						Bundle urlBundle = new Bundle();
						urlBundle.putString("url",ivrcache.getUsermenucode()+"?mobileTeleNo="+userNo+""+ "&vestAreaId="+vestAreaId+""+
								 "&productNo="+productNo+""+ "&activityId=&systemType=android"+ 
								 "&customerBrand="+customerBrand);
						urlBundle.putString("id", "NewActivityDetail");
						in.putExtras(urlBundle);
						in.setClass(IvrActivity.this, RobotWebActivity.class);
						IvrActivity.this.startActivityForResult(in,R.id.ivr_item_bg);
					}
					else if (ivrcache.getRedirecttype().equals("3"))
					{
						;
					}
				}
				else
				{
					// Outside position "2", a nonzero key descends, and mList becomes the clicked
					// item's decoded children. Key 0 instead opens the chat screen in IVR mode and
					// leaves the grid items as they were.
					if (ivrcache.getKeynumber() != 0)
					{
						mLastList.clear();
						mLastList.addAll(mList);
						//用于创建1级子节点内容,插入一系列元素
						for (int a = 0; a < ivrcache.getChilds().size(); a++)
						{
							IvrType ivrType = JSON.toJavaObject(
									ivrcache.getChilds().getJSONObject(a),IvrType.class);
							menusCache.add(ivrType);
						}
						mList.clear();
						mList.addAll(menusCache);
						// An empty menucode marks the root level, where both title buttons are
						// hidden; any other level shows them. The same check runs after menu loads
						// and after back steps.
						if (mCurrentIvrMenu.getMenucode().equals(""))
						{
							imgBtnright.setVisibility(View.GONE);
							imgBtnleft.setVisibility(View.GONE);
						}
						else if (!mCurrentIvrMenu.getMenucode().equals(""))
						{
							imgBtnright.setVisibility(View.VISIBLE);
							imgBtnleft.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						Intent in = new Intent();
						Bundle typeId = new Bundle();
						typeId.putBoolean("isivr", true);
						in.putExtras(typeId);
						in.setClass(IvrActivity.this,ChatActivity.class);
						IvrActivity.this.startActivityForResult(in,R.id.ivr_item_bg);
					}
				}
				// Runs for every branch. When only a screen was opened, the grid redraws the same
				// items.
				listAdapter.notifyDataSetChanged();
				break;
				
			// The server refused the click. The grid is unlocked and the level is unchanged.
			case ONCLICKFALSE:
				mProgressBar.setVisibility(View.GONE);
				mGridView.setEnabled(true);
				isItemOnclick = false;
				break;
				
			// 返回
			case ONBACKFALSE:
				// A refused back request changes nothing, so only the busy flag and the progress
				// bar are reset.
				isBackOnclick = false;
				mProgressBar.setVisibility(View.GONE);
				break;
			
			case ONBACKSUCCESS:
				// mList and mCurrentIvrMenu were already rebuilt on the back thread, so this case
				// only redraws and updates the title buttons.
				isBackOnclick = false;
				listAdapter.notifyDataSetChanged();
				if (mCurrentIvrMenu.getMenucode().equals(""))
				{
					imgBtnright.setVisibility(View.GONE);
					imgBtnleft.setVisibility(View.GONE);
				}
				else if (!mCurrentIvrMenu.getMenucode().equals(""))
				{
					imgBtnright.setVisibility(View.VISIBLE);
					imgBtnleft.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.GONE);
				break;
			
			// A network or parse failure on a back request shows the no-data toast and resets the
			// busy state without moving.
			case BACKERROR:
				Toast.makeText(IvrActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				isBackOnclick = false;
				mProgressBar.setVisibility(View.GONE);
				break;
			
			// Same as ONCLICKFALSE, plus the no-data toast.
			case CLICKERROR:
				Toast.makeText(IvrActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				mProgressBar.setVisibility(View.GONE);
				mGridView.setEnabled(true);
				isItemOnclick = false;
				break;
			
			case 6001:
				// 6001 shows msg.obj as text, so whoever sends it must set obj. 9000 shows the
				// no-data toast.
				Toast.makeText(IvrActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			
			case 9000:
				Toast.makeText(IvrActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * Handles menu load, receipt and delete-status results on the main thread.
	 */
	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case GETMENUSUCCESS:
				MyApplication myApplication = (MyApplication) getApplication();
				// Keeps a copy of the loaded root in mMainIvrMenus. The grid itself is filled from
				// the application root by BuildList(true).
				mMainIvrMenus.setBrand(myApplication.mIvrRootMenu.getBrand());
				mMainIvrMenus.setChilds(myApplication.mIvrRootMenu.getChilds());
				mMainIvrMenus.setEffective(myApplication.mIvrRootMenu.getEffective());
				mMainIvrMenus.setIconname(myApplication.mIvrRootMenu.getIconname());
				mMainIvrMenus.setIcontype(myApplication.mIvrRootMenu.getIcontype()); 
				mMainIvrMenus.setId(myApplication.mIvrRootMenu.getId());
				mMainIvrMenus.setKeynumber(myApplication.mIvrRootMenu.getKeynumber()); 
				mMainIvrMenus.setMenucode(myApplication.mIvrRootMenu.getMenucode());   
				mMainIvrMenus.setMenudescribe(myApplication.mIvrRootMenu.getMenudescribe());
				mMainIvrMenus.setMenuname(myApplication.mIvrRootMenu.getMenuname());
				mMainIvrMenus.setMenuorder(myApplication.mIvrRootMenu.getMenuorder()); 
				mMainIvrMenus.setMenuposition(myApplication.mIvrRootMenu.getMenudescribe());
				mMainIvrMenus.setParentid(myApplication.mIvrRootMenu.getParentid());
				mMainIvrMenus.setParentMenu(myApplication.mIvrRootMenu.getParentMenu());
				mMainIvrMenus.setRedirecttype(myApplication.mIvrRootMenu.getRedirecttype());
				mMainIvrMenus.setRemark1(myApplication.mIvrRootMenu.getRemark1()); 
				mMainIvrMenus.setRemark2(myApplication.mIvrRootMenu.getRemark2());
				mMainIvrMenus.setRemark3(myApplication.mIvrRootMenu.getRemark3());
				mMainIvrMenus.setUsermenucode(myApplication.mIvrRootMenu.getUsermenucode());
				
				// Always starts from the root after a load, including a reload from the retry
				// dialog.
				BuildList(true);
				listAdapter.notifyDataSetChanged();
				if (mCurrentIvrMenu.getMenucode().equals(""))
				{
					imgBtnright.setVisibility(View.GONE);
					imgBtnleft.setVisibility(View.GONE);
				}
				else if (!mCurrentIvrMenu.getMenucode().equals(""))
				{
					imgBtnright.setVisibility(View.VISIBLE);
					imgBtnleft.setVisibility(View.VISIBLE);
				}
				mProgressBar.setVisibility(View.GONE);
				// 回执确认前禁止点击菜单
				isItemOnclick = true;
				mGridView.setEnabled(false);
				// Sends one receipt per successful load, and skips it while a previous receipt
				// thread is still running.
				if (mMenuReceivedThread == null || !mMenuReceivedThread.isAlive())
				{
					mMenuReceivedThread = new Thread(mIVRReceived);
					// Start the operation
					mMenuReceivedThread.start();
				}
				break;
				
			case GETMENUFAIL:
			case RECEIVEDMENUFAIL:
				// The retry dialog is the only way forward after a failed load or receipt: OK loads
				// the menu again, which sends the receipt again.
				showDialog(DIALOG_REGETMENU);
				break;
				
			// After a successful load, this is the only message that re-enables the grid.
			case RECEIVEDMENUSUCCESS:
				mGridView.setEnabled(true);
				isItemOnclick = false;
				break;
			
			case GETDELSUCCESS:
				// arg2 1 means the server ended the session, so its text is shown and the screen
				// closes. arg2 0 keeps the screen open.
				if (msg.arg2 == 1)
				{
					Toast.makeText(IvrActivity.this,msg.obj.toString(), Toast.LENGTH_LONG).show(); 
					IvrActivity.this.finish();
				}
				break;
			
			// A failed status check also closes the screen, with a fixed message asking the user
			// to call the service line again.
			case GETDELSUCCESSFAIL:
				Toast.makeText(IvrActivity.this,"状态异常,请重新拨打客服电话!", Toast.LENGTH_LONG).show(); 
				IvrActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * 返回上一级菜单或直接回到主菜单
	 */
	private class TitleOnClick implements View.OnClickListener 
	{
		/**
		 * The left button goes one level up ("upward"), and the right button goes to the root
		 * ("toroot"). Both share isBackOnclick, so only one of the two requests can be pending at
		 * a time.
		 */
		public void onClick(View v) 
		{
			if (v == imgBtnleft && !isBackOnclick)
			{
				//点击了返回键之后
				isBackOnclick = true;
				if (mBackThread == null || !mBackThread.isAlive())
				{
					mProgressBar.setVisibility(View.VISIBLE);
					mBackThread = new SendBackThread("upward",true);
					mBackThread.start();
				}
			}
			else if (v == imgBtnright && !isBackOnclick)
			{
				//点击了主菜单键之后
				isBackOnclick = true;
				if (mBackThread == null || !mBackThread.isAlive())
				{
					mProgressBar.setVisibility(View.VISIBLE);
					mBackThread = new SendBackThread("toroot", true);
					mBackThread.start();
				}
			}
		}
	}
	
	private class ItemListener implements AdapterView.OnItemClickListener 
	{
		/**
		 * arg2 is the grid position, which equals the index in mList. The grid is disabled and
		 * isItemOnclick set before the request, so a second tap cannot start a parallel click.
		 * shandler clears both in every click outcome.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
		{
			if (!isItemOnclick)
			{
				// The item is taken on the main thread at tap time and handed to the thread, so
				// later changes to mList do not change which item is sent.
				IvrType ivrcache = mList.get(arg2);
				mProgressBar.setVisibility(View.VISIBLE);
				isItemOnclick = true;
				mGridView.setEnabled(false);
				if (mClickThread == null || !mClickThread.isAlive())
				{
					mClickThread = new SendClickThread(ivrcache);
					mClickThread.start();
				}
			}
		}
	}
	
	/**
	 * Sends one item click. It reports ONCLICKSUCCESS with the item in msg.obj, ONCLICKFALSE when
	 * success is false or missing, or CLICKERROR on any exception. It changes no menu state
	 * itself; shandler does that on the main thread.
	 */
	public class SendClickThread extends Thread 
	{
		private IvrType ivrType;
		
		public SendClickThread(IvrType ivrType)
		{
			this.ivrType = ivrType;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				// The key is sent as its decimal text, so key 3 goes out as "3".
				String result = getIvrMenuClicked(ivrType.getMenucode(),String.valueOf(ivrType.getKeynumber()));
				boolean applyStatus = JSON.parseObject(result).getBooleanValue("success");
				//接收成功
				if (applyStatus) 
				{
					Message msg = new Message();
					msg.what = ONCLICKSUCCESS;
					msg.obj = ivrType;
					shandler.sendMessage(msg);
				} 
				else 
				{
					Message msg = new Message();
					msg.what = ONCLICKFALSE;
					shandler.sendMessage(msg);
				}
			}
			catch (HollyphoneException e) 
			{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = CLICKERROR;
				shandler.sendMessage(msg);
			} 
			catch (Exception e) 
			{
				Message msg = new Message();
				msg.what = CLICKERROR;
				shandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a navigation key. When reLoad is true and the server accepts, it rebuilds
	 * mCurrentIvrMenu and mList on this worker thread before posting ONBACKSUCCESS. A rejected
	 * request posts ONBACKFALSE, and an exception posts BACKERROR. backType must be "upward" or
	 * "toroot"; any other value posts no message, and isBackOnclick stays set.
	 */
	public class SendBackThread extends Thread 
	{
		private String backType;
		private boolean reLoad = false;
		
		public SendBackThread(String backtype,boolean reload)
		{
			this.backType = backtype;
			this.reLoad = reload;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				if (backType.equals("upward"))
				{
					// An empty menu code with "*" asks the server for one level up.
					// BuildList(false) makes the same move locally.
					String result = getIvrMenuClicked("", "*");
					boolean applyStatus = JSON.parseObject(result).getBooleanValue("success");
					if (applyStatus) 
					{
						if (reLoad)
						{
							BuildList(false);
						}
						Message msg = new Message();
						msg.what = ONBACKSUCCESS;
						shandler.sendMessage(msg);
					} 
					else 
					{
						Message msg = new Message();
						msg.what = ONBACKFALSE;
						shandler.sendMessage(msg);
					}
				}
				else if (backType.equals("toroot"))
				{
					// An empty menu code with "#" asks the server for the root. BuildList(true)
					// makes the same move locally.
					String result = getIvrMenuClicked("", "#");
					boolean applyStatus = JSON.parseObject(result).getBooleanValue("success");
					if (applyStatus) 
					{
						if (reLoad)
						{
							BuildList(true);
						}
						Message msg = new Message();
						msg.what = ONBACKSUCCESS;
						shandler.sendMessage(msg);
					} 
					else 
					{
						Message msg = new Message();
						msg.what = ONBACKFALSE;
						shandler.sendMessage(msg);
					}
				}
			} 
			catch (HollyphoneException e) 
			{
				e.printStackTrace();
				Message msg = new Message();
				msg.what = BACKERROR;
				shandler.sendMessage(msg);
			} 
			catch (Exception e) 
			{
				Message msg = new Message();
				msg.what = BACKERROR;
				shandler.sendMessage(msg);	
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows mList as grid cells: the background comes from the item's key number, the title from
	 * menuname and the subtitle from menudescribe. getItem returns the position itself rather than
	 * the IvrType, and callers read mList directly.
	 */
	private class MyListAdapter extends BaseAdapter 
	{
		private Context mContext;
		private LayoutInflater mInflater;
		
		public MyListAdapter(Context context)
		{
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() 
		{
			return mList.size();
		}

		public boolean areAllItemsEnabled() 
		{
			// Returning false tells the grid that items may differ in enabled state, but isEnabled
			// returns true for each position, so every cell is clickable.
			return false;
		}

		public boolean isEnabled(int position) 
		{
			return true;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Recycled cells keep their ViewHolder in the view tag, so findViewById runs only when
			// a cell is first inflated.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.ivr_item_new, parent, false);
				holder = new ViewHolder();
				holder.bg = (LinearLayout) convertView.findViewById(R.id.ivr_item_numline);
				holder.title = (TextView) convertView.findViewById(R.id.ivr_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.ivr_item_subtitle);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Class<R.drawable> c = R.drawable.class;
			try {
				Field field = c.getField("icon");
				@SuppressWarnings("unused")
				int id = field.getInt(field.getName());
			} catch (Exception e) {
			}
			// The key number indexes mBg, so it must be 0 to 9. Key 0 shows ivr_num0, key 9 shows
			// ivr_num9, and any other value throws ArrayIndexOutOfBoundsException.
			holder.bg.setBackgroundResource(mBg[mList.get(position).getKeynumber()]);
			holder.title.setText(mList.get(position).getMenuname());
			holder.subtitle.setText(mList.get(position).getMenudescribe());
			return convertView;
		}

		class ViewHolder 
		{
			LinearLayout bg;
			TextView title;
			TextView subtitle;
		}
	}
}
