/*
 * Displays one activity record with its title, content, time range, large image and up to five
 * action buttons, plus a sliding drawer that lists all activities. When opened from the main list,
 * it reads the shared activity and button lists and renders them at once. Otherwise it fetches one
 * activity by id on a worker thread, shows it, and then fetches the full list for the drawer. The
 * worker runnables post their results to mHandler by message code, and only the handler, running
 * on the main thread, touches views. showPage or showPageById fills thisBtnVector, showBtn binds
 * it to btn1–btn5, and setBtnMethod carries out the tapped button according to its type.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.MenuCode;
import com.telbetia.android.resource.NewActivityData;
import com.telbetia.android.resource.NewActivityInfo;
import com.telbetia.phone.common.SortHDButton;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.MySlidingDrawer;
import com.telbetia.phone.util.ImgCache.AsyncImageDownload;
import com.telbetia.phone.util.ImgCache.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class NewActivityDetail extends ListActivity{
	
	private TextView actContentTextView;

	/**
	 * Shared request client used by all three network calls: list, by-id and one-key.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();
	
	/**
	 * Fixed button slots that are filled in the order showBtn sorts thisBtnVector; btn1 maps to
	 * index 0 and btn5 to index 4.
	 */
	private Button btn1, btn2, btn3, btn4;
	/**
	 * Drawer whose content is listView; opening it rebuilds the adapter, and tapping a row
	 * switches the page.
	 */
	private MySlidingDrawer drawer = null;
	private TextView actTimeTextView = null;
	/**
	 * Drawer handle; MyOpen and MyClose swap its background and text.
	 */
	private Button handleButton;
	private AlertDialog menuDialog;
	private LinearLayout newActLayout;
	/**
	 * Adapter set by the SHOW and SHOWBYID handler cases; the drawer-open listener installs its
	 * own local adapter instead.
	 */
	private EfficientAdapter adapter;
	
	private Button btn5 = null;
	
	
//	自测试用的
	boolean test;
	
	private ImageView actImageView = null;
	List<NewActivityInfo> activities = new Vector<NewActivityInfo>();
	/**
	 * Buttons of every activity in activities. Each button's id is the position of its activity in
	 * activities, not a server id.
	 */
	List<NewActivityInfo> btnVector = new Vector<NewActivityInfo>();
	/**
	 * Buttons of the page being shown, sorted by showBtn. Its index equals the slot number minus
	 * one, and setBtnMethod reads it by that index.
	 */
	List<NewActivityInfo> thisBtnVector = new Vector<NewActivityInfo>();
	/**
	 * Holds at most the one activity loaded by id. While it is non-empty, it takes precedence over
	 * activities[loc] for the image, the confirm title and the one-key activity id.
	 */
	List<NewActivityInfo> actListFromMyMsg = new Vector<NewActivityInfo>();
	/**
	 * Buttons of the activity loaded by id, keeping their server ids; showPageById uses this list
	 * directly, with no filtering.
	 */
	List<NewActivityInfo> btnsFromMyMsg = new Vector<NewActivityInfo>();
	/**
	 * Spinner for the first load; hidden at once on the MainList path and by handler cases on the
	 * other path.
	 */
	private View process = null;
	/**
	 * Spinner over the large image, shown by setImage until a drawable or a failure arrives.
	 */
	private View loadImgProcess = null;
	private ListView listView;
	private String index = "";		//列表传过来的index
	/**
	 * Sent as the "id" parameter by getDataById; only used when the activity was not opened from
	 * MainList.
	 */
	private String actId = "";		//pushMsg列表传过来的actid
	/**
	 * Position in activities of the activity shown. It also matches the button ids stored in
	 * btnVector.
	 */
	private int loc = 0;
	/**
	 * Button count passed to showBrn's caller showBtn. showPage only increments it, so it must be
	 * zero before each showPage call, or stale counts add up.
	 */
	private int btnCount = 0;
	/**
	 * Message codes handled by mHandler; the workers also send the literal codes 6001 and 9000.
	 */
	private final int SHOW = 9;
	private final int DOSUCCESS = 2222;
	private final int DOFAILED = 3333;
	private final int LOADLISTFAILED = 4444;
	private final int SHOWBYID = 5555;
	private final int LOADBYIDFAILED = 6666;
	/**
	 * Written on the main thread in doWithOneKey before doOneKeyWork starts, and read by that
	 * worker.
	 */
	private String oneKeyUrl = "";			//一键申请的url
	private String sendActId = "";			//一键申请的ActId
	/**
	 * Text after the first ';' of the server's errorString, set by doOneKeyWork and shown by the
	 * DOFAILED case.
	 */
	private String errorString = "";
	/**
	 * Null until the first one-key submit, which is why the 6001 and 9000 cases check for null
	 * before dismissing it.
	 */
	private ProgressDialog proDialog = null;
	private String fromString = "";
	private String loadByIdErrorString = "";
	/**
	 * URL of the large image the page currently wants; image callbacks compare against it so late
	 * results for another activity are ignored.
	 */
	private String bigImageUrl = "";
	private TextView newActTitleTextView = null;
	/**
	 * Set from the shown activity's isneedlogin value ("1" means true); btnOnClickListener uses it
	 * to decide whether to send the user to Login first.
	 */
	private boolean isNeedLogin = false;
	
	/**
	 * Loads Bitmaps for the drawer row thumbnails in EfficientAdapter.getView.
	 */
	private AsyncImageDownload asyncImageLoader;
	/**
	 * Loads Drawables for the large image in setImage.
	 */
	AsyncImageLoader asyncLoaderForGigIMG;	
	/**
	 * Binds the views and drawer listeners, then picks a data path from the "from" extra. With
	 * "MainList", the "index" extra must parse as an int; it becomes loc into the shared lists
	 * from NewActivityData, and the page renders with no network call. Any other value starts
	 * getActivityById and clears the status-bar notification posted under the R.string.newhd id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_activity_layout);
        asyncImageLoader = new AsyncImageDownload();	
		asyncLoaderForGigIMG = new AsyncImageLoader();
		process =findViewById(R.id.process);
		((TextView) findViewById(R.id.title)).setText(R.string.title_hd);
		newActTitleTextView = (TextView) findViewById(R.id.new_activity_title);
		loadImgProcess = findViewById(R.id.img_process);
		actImageView = (ImageView) findViewById(R.id.new_act_big_img);
		actContentTextView = (TextView) findViewById(R.id.act_content);
		actTimeTextView = (TextView) findViewById(R.id.act_time);
		handleButton = (Button) findViewById(R.id.handle_btn);
		newActLayout =  (LinearLayout) findViewById(R.id.new_act_detail_layout);
				
		btn1 = (Button) findViewById(R.id.act_btn1);
		btn2 = (Button) findViewById(R.id.act_btn2);
		btn3 = (Button) findViewById(R.id.act_btn3);
		
		btn4 = (Button) findViewById(R.id.act_btn4);
		
		btn5 = (Button) findViewById(R.id.act_btn5);
		
		drawer = (MySlidingDrawer)findViewById(R.id.slidingdrawer);
		
		// Tells the custom drawer which child is its handle, so taps and drags on handle_btn open
		// and close it.
		drawer.setHandleId(R.id.handle_btn);
		drawer.setOnDrawerOpenListener(new MyOpen());
		drawer.setOnDrawerCloseListener(new MyClose());
		drawer.setOnDrawerScrollListener(new MyScroll());
		
		// Tapping the detail area closes an open drawer, so the page can be reached again without
		// dragging the handle.
		newActLayout.setOnClickListener(new MyListener());
		listView = getListView();
		
		Bundle bundle = getIntent().getExtras();	//获取传过来的index
		actId = bundle.getString("actId");
		fromString = bundle.getString("from");
		// The shared lists are used as the activity's own lists, so doWork is never started on
		// this path and the drawer shows exactly what the caller loaded.
		if(fromString.equals("MainList")){
			process.setVisibility(View.GONE);
			index = bundle.getString("index");
			loc = Integer.valueOf(index);
			activities = NewActivityData.getActLists();
			btnVector = NewActivityData.getBtnVector();
			showPage();
		}else{
			// Network work runs off the main thread; its result comes back through mHandler as
			// SHOWBYID or LOADBYIDFAILED, or as 6001 or 9000 on errors.
			Thread msgThread = new Thread(new getActivityById());
			msgThread.start();
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.newhd);
		}
	
		
	}
	
	//拉下来的界面响应点击动作
	private class MyListener implements View.OnClickListener{

		/**
		 * Only closes; an already closed drawer is left alone.
		 */
		public void onClick(View v) {
			if(drawer.isOpened())
			{
				drawer.close();	//如果SlidingDrawer打开，就把它关上
			}			
		}
		
	}
	
	/**
	 * Fills the page from activities[loc] and collects its buttons from btnVector. Callers reset
	 * btnCount first; the drawer click handler does this.
	 */
	private void showPage(){
		// Cleared before refilling so buttons of the previously shown activity do not stay in the
		// list.
		thisBtnVector.clear();
		if(activities.get(loc).getIsneedlogin().equals("1")){
			isNeedLogin = true;
		}else{
			isNeedLogin = false;
		}
		// Picks this activity's buttons by matching the stored position id. For example, with loc
		// = 2, every button whose id is "2" is added and btnCount rises by one for each.
		for(int i = 0; i < btnVector.size(); i++){
			if(btnVector.get(i).getId().equals(String.valueOf(loc))){
				thisBtnVector.add(btnVector.get(i));
				btnCount++;
			}
		}
		newActTitleTextView.setText(activities.get(loc).getTitle());
		actContentTextView.setText(activities.get(loc).getActcontent());
		String endTimeString = activities.get(loc).getEndtime();
		Log.i("sky", "endTimeString" + endTimeString);
		// An empty end time shows only the start time; otherwise the two are joined by the "至"
		// separator.
		if(endTimeString.equals("")){
			actTimeTextView.setText(activities.get(loc).getStarttime());
		}else{
			actTimeTextView.setText(activities.get(loc).getStarttime()+" 至  "+endTimeString);
		}
		// showBtn sorts thisBtnVector before binding, so this call must come after the loop above
		// has filled it.
		showBtn(btnCount);
		setImage();
		// Records an analytics event tagged with the activity title.
		MobclickAgent.onEvent(NewActivityDetail.this, "huodong", activities.get(loc).getTitle());
	}
	
  	/**
  	 * Renders the single activity fetched by id, mirroring showPage but reading
  	 * actListFromMyMsg[0] and its own button list. It requires getActivityById to have filled both
  	 * lists first.
  	 */
  	private void showPageById(){
  		thisBtnVector.clear();
  		// After this assignment both names refer to one list, so a later showPage clear also
  		// empties btnsFromMyMsg.
  		thisBtnVector = btnsFromMyMsg;
  		// Here the count is the list size, so btnCount needs no reset before this call.
  		btnCount = thisBtnVector.size();
  		if(actListFromMyMsg.get(0).getIsneedlogin().equals("1")){
  			isNeedLogin = true;
  		}else{
  			isNeedLogin = false;
  		}
  		newActTitleTextView.setText(actListFromMyMsg.get(0).getTitle());
		actContentTextView.setText(actListFromMyMsg.get(0).getActcontent());
		String endTimeString = actListFromMyMsg.get(0).getEndtime();
		if(endTimeString.equals("")){
			actTimeTextView.setText(actListFromMyMsg.get(0).getStarttime());
		}else{
			actTimeTextView.setText(actListFromMyMsg.get(0).getStarttime()+" 至  "+endTimeString);
		}
  		showBtn(btnCount);
  		setImage();
  		MobclickAgent.onEvent(NewActivityDetail.this, "huodongbypush", actListFromMyMsg.get(0).getTitle());
  	}
  	
  	/**
  	 * Shows the default image and spinner, then asks asyncLoaderForGigIMG for the image URL. A
  	 * cached drawable is applied at once; otherwise the callback applies it later. The enlarge
  	 * click listener is attached only once a real image is on screen.
  	 */
  	private void setImage(){
  		loadImgProcess.setVisibility(View.VISIBLE);
  		actImageView.setImageResource(R.drawable.new_activity_big_default);
  		// Removed first so tapping the placeholder cannot open ImageActivity with a URL that has
  		// not loaded.
  		actImageView.setOnClickListener(null);
  		// The by-id activity takes precedence until a drawer row is tapped, because that tap
  		// clears actListFromMyMsg.
  		if(actListFromMyMsg.size() > 0){
			bigImageUrl = actListFromMyMsg.get(0).getImgurl();
		}else{
			bigImageUrl = activities.get(loc).getImgurl();
		}
		// With no URL there is nothing to wait for, so the spinner is hidden right away.
		if(bigImageUrl.equals("")){
			loadImgProcess.setVisibility(View.GONE);
		}
		Drawable cachedImage = asyncLoaderForGigIMG.loadDrawable(bigImageUrl, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable,String imageUrl) {
					// Discards a result for a URL that is no longer wanted, such as when the user
					// switched activities in the drawer before the previous download finished.
					if(!bigImageUrl.equals(imageUrl)){
						return;
					}
					if(imageDrawable != null){
						actImageView.setImageDrawable(imageDrawable);
						actImageView.setOnClickListener(new ImgOnClickListener());
						loadImgProcess.setVisibility(View.GONE);
					}else{
						actImageView.setImageResource(R.drawable.new_activity_big_default);
						loadImgProcess.setVisibility(View.GONE);
					}
			}
		});  		
  		
  		// A null return means the image was not cached; the spinner stays until the callback runs.
  		if(cachedImage == null){
  			actImageView.setImageResource(R.drawable.new_activity_big_default);	
  		}else{
  			actImageView.setImageDrawable(cachedImage);
  			actImageView.setOnClickListener(new ImgOnClickListener());
  			loadImgProcess.setVisibility(View.GONE);
  		}

  	}
    	
    //拉下来的界面SlidingDrawer被打开时的动作
	private class MyOpen implements SlidingDrawer.OnDrawerOpenListener
	{
		/**
		 * Switches the handle to its open look and rebuilds the drawer list.
		 */
		public void onDrawerOpened()
		{
			handleButton.setBackgroundResource(R.drawable.new_activity_open);
			handleButton.setText("");
			   // A new adapter over activities is built each time the drawer opens, so rows added by doWork
			   // in the meantime appear.
			   EfficientAdapter adapter = new EfficientAdapter(NewActivityDetail.this,activities);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			   // Replaces the row listener each time the drawer opens; a tap switches the page in
			   // place instead of starting another screen.
			   listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					//如果SlidingDrawer打开，就把它关上
					if(drawer.isOpened())
					{
						drawer.close();	
					}
					// The row position is the index into activities. Clearing actListFromMyMsg makes
					// setImage, doWithOneKey and button type 4 use activities[loc] from now on.
					loc = arg2;
					// Reset because showPage only increments btnCount.
					btnCount = 0;
					actListFromMyMsg.clear();
					showPage();
				}
				   
			   });
			
			
		}
		
	}
	
	
	
	/**
	 * URLs containing the common failed-page path open ShareActivity. All other URLs open
	 * WebActivity with the stored user fields, the device IMEI, the app version and
	 * "systemType=Android" appended as a query string that begins with "?".
	 */
	private void openNewWeb(String url){
		if(!url.contains("system/commonfailed/failed.html")){
			// Missing preference values become empty strings, so the query keys are always
			// present, possibly with empty values.
			SharedPreferences userInfo= this.getSharedPreferences(Login.LOGIN_INFO, 0);
	        String userNo = userInfo.getString("UserNo", "");
	        String vestAreaId = userInfo.getString("VestAreaId", "");
	        String productNo = userInfo.getString("ProductNo","");
	        String userName = userInfo.getString("CustomName","");
	        Intent in = new Intent();
	        Bundle urlBundle = new Bundle();
	    	urlBundle.putString("url", url+"?mobileTeleNo="+userNo+"&vestAreaId="+vestAreaId+"&productNo="+productNo+"&systemType=Android&deviceNo="+Util.getImei(NewActivityDetail.this)+"&version="+getResources().getString(R.string.versionname)+"&userName="+userName);
	    	urlBundle.putString("id", "NewActivityDetail");
	    	in.putExtras(urlBundle);
	    	in.setClass(this, WebActivity.class);
	    	startActivity(in);
		}else{
			Intent intent = new Intent(this,ShareActivity.class);	//跳转到分享页面
			startActivity(intent);
		}	    	
	}
    
  //拉下来的界面SlidingDrawer被关闭时的动作
	private class MyClose implements SlidingDrawer.OnDrawerCloseListener
	{
		public void onDrawerClosed()
		{
			// Restores the closed-handle background and the prompt text that MyOpen cleared.
			handleButton.setBackgroundResource(R.drawable.new_activity_closed);
			handleButton.setText("拉一下，更多更精彩活动在这里！");
		}
	}
	
    //拉下来的界面SlidingDrawer滚动过程中的动作
	private class MyScroll implements SlidingDrawer.OnDrawerScrollListener
	{
		/**
		 * Empty listeners; no action is needed during a drag.
		 */
		public void onScrollEnded() {}//滚动结束
		public void onScrollStarted() {}//滚动开始
	}
	
	/**
	 * Opens the messaging app with the recipient and body prefilled through ACTION_SENDTO; the
	 * user still has to send it.
	 */
	private void sendMsg(String num ,String msg){
		Uri uri = Uri.parse("smsto:"+num);
	    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
	    it.putExtra("sms_body", msg);
	    startActivity(it);
	}
	
	/**
	 * Starts a direct call via ACTION_CALL with the given number; any exception from starting it
	 * is caught and ignored.
	 */
	private void call(String phoneNum){
		Intent intent;  
        try {  
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"  
                    + phoneNum));  
            startActivity(intent);  
        } catch (Exception e) {  
        }  
	}
	
	private class ImgOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Reads bigImageUrl at tap time, so it passes the image of whatever activity is
			// showing then.
			Intent intent = new Intent(NewActivityDetail.this,ImageActivity.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("url", bigImageUrl);
	        bundle.putSerializable("id", "NewActivityDetail");
	        intent.putExtras(bundle);
	        startActivity(intent);  		
		}
	}
	
	/**
	 * Saves the submit URL and activity id in fields for doOneKeyWork, then asks for confirmation.
	 * The dialog message is the by-id activity's title if one is loaded, else activities[loc]'s
	 * title. Only the positive button starts the request.
	 */
	private void doWithOneKey(String url,String actIdString){
		oneKeyUrl = url;
		sendActId = actIdString;
		menuDialog = new AlertDialog.Builder(NewActivityDetail.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.submit_comfirm)
				.setMessage(actListFromMyMsg.size() > 0 ? actListFromMyMsg.get(0).getTitle() : activities.get(loc).getTitle())  
				.setPositiveButton(R.string.exitConfirm1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The progress dialog is created before the thread starts, so it
								// already exists when DOSUCCESS or DOFAILED dismisses it.
								proDialog = ProgressDialog.show(NewActivityDetail.this, "一键办理", "正在提交...请稍候...");
								proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										// Back dismisses only the progress dialog; the request
										// thread keeps running, and its result still shows a
										// toast.
										if (keyCode == KeyEvent.KEYCODE_BACK
												&& event.getRepeatCount() == 0) {
											dialog.dismiss();
										}
										return false;
									}
								});
								Thread thread = new Thread(new doOneKeyWork());
								thread.start();
							}
						})
				.setNegativeButton(R.string.exitConfirm2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		menuDialog.show();
	}
	
	/**
	 * 获取所有活动列表
	 */
	Runnable doWork = new Runnable(){
		// Fetches every activity, builds NewActivityInfo records into a local list, and posts it
		// as the SHOW message object, so activities itself is only changed on the main thread.
		// Each button's id is set to its activity's index in the response. That matches loc
		// because this path starts from an empty activities list, and SHOW appends in the same
		// order.
		public void run() {
			try {
				Message msg = new Message();
				String result = getData(mhollyphone, Hollyphone.getSERVER()+"Activity/queryActivity");			
				// Any response whose "success" is not "true" is reported only as LOADLISTFAILED,
				// with no message text.
				if(JSON.parseObject(result).getString("success").equals("true")){
					JSONArray actList = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("activityList");
					List<NewActivityInfo> loaded = new Vector<NewActivityInfo>();
					for(int i = 0; i < actList.size(); i ++){
						JSONObject actObject = actList.getJSONObject(i);
						JSONArray btnList = actObject.getJSONArray("buttons");
						for(int j = 0; j < btnList.size(); j++){
							JSONObject btnObject = btnList.getJSONObject(j);
							NewActivityInfo actBtn = new NewActivityInfo();
							actBtn.setId(String.valueOf(i));
							actBtn.setButname(btnObject.getString("butname"));
							actBtn.setButtype(btnObject.getString("buttype"));
							actBtn.setButaddress(btnObject.getString("butaddress"));
							actBtn.setSendnumber(btnObject.getString("sendnumber"));
							actBtn.setButorder(btnObject.getString("butorder"));
							// Unlike the activity records, buttons are appended to btnVector here
							// on the worker thread.
							btnVector.add(actBtn);	
						}
						
						NewActivityInfo actInfo = new NewActivityInfo();
						actInfo.setId(actObject.getString("id"));
						actInfo.setTitle(actObject.getString("title"));
						actInfo.setImgurl(actObject.getString("imgurl"));
						actInfo.setImgsurl(actObject.getString("imgsurl"));
						actInfo.setDescribe(actObject.getString("describe"));
						actInfo.setActtype(actObject.getString("acttype"));
						actInfo.setActname(actObject.getString("actname"));
						actInfo.setStarttime(actObject.getString("starttime"));
						actInfo.setDurationtime(actObject.getString("durationtime"));
						actInfo.setActorder(actObject.getString("actorder"));
						actInfo.setDefaultshow(actObject.getString("defaultshow"));
						actInfo.setActcontent(actObject.getString("actcontent"));
						actInfo.setIsopen(actObject.getString("isopen"));
						actInfo.setCitycode(actObject.getString("citycode"));
						actInfo.setIsneedlogin(actObject.getString("isneedlogin"));
						actInfo.setSystemtype(actObject.getString("systemtype"));
					loaded.add(actInfo);	
					} 
					msg.what = SHOW;
					// Results travel in msg.obj; the SHOW case casts them back to a list of
					// NewActivityInfo.
					msg.obj = loaded;
				}else{
					 msg.what = LOADLISTFAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Network and URL errors are all reported as message code 9000, which shows the
				// generic no-data toast.
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			}catch (HollyphoneException e) {
				// Only status 6001 is reported, with the exception message as the toast text.
				// Other statuses show the no-data toast.
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}catch(Exception e){
				// Covers JSON parsing errors and missing fields too, all reported as code 9000.
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			
			}
		}		
	};
	
	//一键办理通讯请求
	class doOneKeyWork implements Runnable{

		@Override
		public void run() {
			try {
				Message msg = new Message();
				String result = getOnKeyData(mhollyphone, oneKeyUrl, sendActId);			
				if(JSON.parseObject(result).getString("success").equals("true")){
					msg.what = DOSUCCESS;
				}else{
					// For example, an errorString of "A;B" yields "B". A string without ';' makes
					// temp[1] throw, and the generic catch below then posts code 9000.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");	//用";"分隔以一个符号拿到后面的描述
					errorString = temp[1];
					msg.what = DOFAILED;
				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			}catch (HollyphoneException e) {
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			
			}				
		}
		
	}
	
	/**
	 * Fetches the one activity named by actId and fills btnsFromMyMsg and actListFromMyMsg before
	 * posting SHOWBYID, so showPageById finds both ready. On failure it keeps the text after the
	 * first ';' of errorString for the LOADBYIDFAILED toast.
	 */
	class getActivityById implements Runnable{
		
		@Override
		public void run() {
			try {
				Message msg = new Message();
				String result = getDataById(mhollyphone, Hollyphone.getSERVER()+"Activity/queryActivityByid");			
				if(JSON.parseObject(result).getString("success").equals("true")){
					JSONObject actList = JSON.parseObject(result).getJSONObject("returnDTO").getJSONObject("activity");
					// The same activity object is parsed again to reach its buttons array.
					JSONArray btnArray = JSON.parseObject(result).getJSONObject("returnDTO").getJSONObject("activity").getJSONArray("buttons");
					for(int i = 0; i < btnArray.size(); i++){
						JSONObject btnsObject = btnArray.getJSONObject(i);
						NewActivityInfo actBtn = new NewActivityInfo();
						actBtn.setId(btnsObject.getString("id"));
						actBtn.setButname(btnsObject.getString("butname"));
						actBtn.setButtype(btnsObject.getString("buttype"));
						actBtn.setButaddress(btnsObject.getString("butaddress"));
						actBtn.setSendnumber(btnsObject.getString("sendnumber"));
						actBtn.setButorder(btnsObject.getString("butorder"));
						btnsFromMyMsg.add(actBtn);
					}
					NewActivityInfo actInfo = new NewActivityInfo();
					actInfo.setId(actList.getString("id"));
					actInfo.setTitle(actList.getString("title"));
					actInfo.setImgurl(actList.getString("imgurl"));
					actInfo.setImgsurl(actList.getString("imgsurl"));
					actInfo.setDescribe(actList.getString("describe"));
					actInfo.setActtype(actList.getString("acttype"));
					actInfo.setActname(actList.getString("actname"));
					actInfo.setStarttime(actList.getString("starttime"));
					actInfo.setDurationtime(actList.getString("durationtime"));
					actInfo.setActorder(actList.getString("actorder"));
					actInfo.setDefaultshow(actList.getString("defaultshow"));
					actInfo.setActcontent(actList.getString("actcontent"));
					actInfo.setIsopen(actList.getString("isopen"));
					actInfo.setCitycode(actList.getString("citycode"));
					actInfo.setIsneedlogin(actList.getString("isneedlogin"));
					actInfo.setSystemtype(actList.getString("systemtype"));
				actListFromMyMsg.add(actInfo);	
					msg.what = SHOWBYID;
				
				}else{
					msg.what = LOADBYIDFAILED;
					// As in doOneKeyWork, an errorString with no ';' throws here and ends up as
					// code 9000.
					String[] temp = JSON.parseObject(result).getString("errorString").split(";");
					loadByIdErrorString = temp[1];

				}
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			}catch (HollyphoneException e) {
				if(e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}		
	}
	
	/**
	 * 获得返回的message，刷新主界面所有元素
	 */
	Handler mHandler = new Handler() {
		// Runs on the main thread, since this Handler is created with the activity there, so every
		// view update from the workers goes through here.
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			case SHOW: 					
				try {
					// Appends to activities rather than replacing it, so the adapter SHOWBYID
					// built over that same list sees the new rows.
					activities.addAll((List<NewActivityInfo>) msg.obj);
					adapter = new EfficientAdapter(NewActivityDetail.this,activities);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					process.setVisibility(View.GONE);
				} catch (Exception e) {
					
				}
				break;
			case DOSUCCESS:
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
				Toast.makeText(NewActivityDetail.this, "提交成功！", Toast.LENGTH_LONG).show();
				break;
			case DOFAILED:
				if(proDialog.isShowing()){
					proDialog.dismiss();
				}
				Toast.makeText(NewActivityDetail.this, errorString, Toast.LENGTH_LONG).show();
				break;
			case LOADLISTFAILED:
				process.setVisibility(View.GONE);
				
				break;
			case SHOWBYID:
				try {
					// Once the single activity is shown, the full list is fetched for the drawer.
					// The adapter is built over activities, which SHOW later fills from doWork's result
					// and then rebuilds it.
					Thread mThread = new Thread(doWork);
			        mThread.start();						//为获取所有活动列表创建线程
					adapter = new EfficientAdapter(NewActivityDetail.this,activities);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					process.setVisibility(View.GONE);
					showPageById();	
				} catch (Exception e) {
					Toast.makeText(NewActivityDetail.this, R.string.nodata, Toast.LENGTH_SHORT).show();
					
				}
				break;
			case LOADBYIDFAILED:
				// The full list is still loaded so the drawer works even when the requested
				// activity could not be fetched.
				Thread mThread = new Thread(doWork);
		        mThread.start();
				// The page keeps its default texts and image; only the image spinner is hidden.
				loadImgProcess.setVisibility(View.GONE);
				Toast.makeText(NewActivityDetail.this, loadByIdErrorString, Toast.LENGTH_LONG).show();
				break;
			case 6001:
				if(proDialog != null && proDialog.isShowing()){
					proDialog.dismiss();
				}
				process.setVisibility(View.GONE);
				// Shows the exception text from the HollyphoneException that carried status 6001.
				Toast.makeText(NewActivityDetail.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			case 9000:
				if(proDialog != null && proDialog.isShowing()){
					proDialog.dismiss();
				}
				// process may already be gone, for example if a 9000 error comes from a later
				// request.
				if(process.isShown()){
					process.setVisibility(View.GONE);
				}
				Toast.makeText(NewActivityDetail.this, R.string.nodata, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取MainList的json数据
	 */
	private String getData(Hollyphone hollyphone,String url) throws MalformedURLException,
		IOException, HollyphoneException{
		
		// Sends the stored user fields, a fixed acttype of "4" and the system type as a GET
		// request; the raw response text goes back to doWork.
		SharedPreferences userInfo= this.getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", "");
		String vestAreaId = userInfo.getString("VestAreaId", "");
		String productNo = userInfo.getString("ProductNo","");
		
		HollyphoneParameters bundle = new HollyphoneParameters();	
		bundle.add("mobileTeleNo", userNo);
		bundle.add("vestAreaId", vestAreaId);
		bundle.add("productNo", productNo);
		bundle.add("acttype", "4");				//acttype需要设置为4
		bundle.add("systemType", "Android");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
			
		return rlt;
	}
	
	/**
	 * 获取一键点击的json数据
	 */
	private String getOnKeyData(Hollyphone hollyphone,String url,String actId) throws MalformedURLException,
		IOException, HollyphoneException{
		
		// Same user fields as getData, plus the confirmed activity id, sent as a GET to the URL
		// taken from the button.
		SharedPreferences userInfo= this.getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", "");
		String vestAreaId = userInfo.getString("VestAreaId", "");
		String productNo = userInfo.getString("ProductNo","");
		
		HollyphoneParameters bundle = new HollyphoneParameters();	
		bundle.add("mobileTeleNo", userNo);
		bundle.add("vestAreaId", vestAreaId);
		bundle.add("productNo", productNo);
		bundle.add("activityId", actId);
		bundle.add("systemType", "Android");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
			
		return rlt;
	}
	
	/**
	 * 获取pushMsg的ActivityByid的json数据
	 */
	private String getDataById(Hollyphone hollyphone,String url) throws MalformedURLException,
		IOException, HollyphoneException{
		
		// Sends only actId and the stored user number; missing preferences send an empty user
		// number.
		SharedPreferences userInfo= this.getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = userInfo.getString("UserNo", "");
		
		HollyphoneParameters bundle = new HollyphoneParameters();	
		bundle.add("id", actId);
		bundle.add("mobileTeleNo",userNo);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
			
		return rlt;
	}
	
	/**
	 * Carries out the button at btnIndex in thisBtnVector according to its numeric buttype, after
	 * logging an analytics event with the button name. Type 1 opens a web page, 2 composes an SMS,
	 * 3 places a call, 4 runs one-key submit and 5 opens an in-app screen. Other types do nothing
	 * beyond the event.
	 */
	private void setBtnMethod(int btnIndex){
		int btnType = Integer.valueOf(thisBtnVector.get(btnIndex).getButtype()).intValue();
		MobclickAgent.onEvent(NewActivityDetail.this, "huodongbtn", thisBtnVector.get(btnIndex).getButname());
		Intent in;
		switch(btnType){
		case 1:						//网页按钮
			Log.v("hunter", "button adress is--"+thisBtnVector.get(btnIndex).getButaddress());
			// The failed2 page path opens AppointGprsFor3GActivity with openIdentity "O" instead
			// of a web page.
			if(thisBtnVector.get(btnIndex).getButaddress().contains("system/commonfailed/failed2.html")){
				in = new Intent(this,AppointGprsFor3GActivity.class);
				in.putExtra("openIdentity", "O" );
				startActivity(in);
			}else{
				openNewWeb(thisBtnVector.get(btnIndex).getButaddress());
			}
			break;
		case 2 :						//短信按钮
			// For SMS buttons sendnumber is the recipient and butaddress is the message body.
			sendMsg(thisBtnVector.get(btnIndex).getSendnumber(), thisBtnVector.get(btnIndex).getButaddress());
			break;
		case 3:							//电话按钮
			call(thisBtnVector.get(btnIndex).getButaddress());
			break;
		case 4:
			// Uses the by-id activity's server id while it is loaded; otherwise uses the id of
			// activities[loc].
			if(actListFromMyMsg.size() > 0){		//一键办理按钮
				  doWithOneKey(thisBtnVector.get(btnIndex).getButaddress(), actListFromMyMsg.get(0).getId());
			} else{
				  doWithOneKey(thisBtnVector.get(btnIndex).getButaddress(),activities.get(loc).getId());
			}
		break;
		case 5:
			MenuCode menuCode = new MenuCode();		//菜单跳转判断
			// MenuCode maps the button address to a screen class and its extras; when no class is
			// found, the tap does nothing.
			Class<?> gotoClass =  menuCode.getActivity(thisBtnVector.get(btnIndex).getButaddress());
			if (gotoClass != null) {
				Intent startIntent = new Intent(this, gotoClass);
				startIntent.putExtras(menuCode.getBundle(thisBtnVector.get(btnIndex).getButaddress()));
				startActivity(startIntent);	
			}
			break;
		default :
			break;			
		}
		

	}
	
/**
 * Sorts thisBtnVector with SortHDButton, hides all five slots, then shows and labels the first
 * Count slots in sorted order. A Count of 0 or above 5 hits the default branch, so no button
 * shows. Count must not exceed the list size, or the get calls throw.
 */
private void showBtn(int Count){
		
	//需要按一个顺序排列输出按钮，故，这里排序
	SortHDButton mSortHDButton = new SortHDButton();
	Collections.sort(thisBtnVector, mSortHDButton);
	
		// Hiding all slots first clears the buttons left over from the previously shown activity.
		btn1.setVisibility(View.GONE);
		btn2.setVisibility(View.GONE);
		btn3.setVisibility(View.GONE);
		btn4.setVisibility(View.GONE);
		btn5.setVisibility(View.GONE);
		switch(test ? 3 : Count){
		case 1:
			btn1.setVisibility(View.VISIBLE);
			btn1.setText(thisBtnVector.get(0).getButname());
			btn1.setOnClickListener(new btnOnClickListener());
			break;
		case 2:
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn1.setText(thisBtnVector.get(0).getButname());
			btn2.setText(thisBtnVector.get(1).getButname());
			btn1.setOnClickListener(new btnOnClickListener());
			btn2.setOnClickListener(new btnOnClickListener());
			break;

		case 3:
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn1.setText(thisBtnVector.get(0).getButname());
			btn2.setText(thisBtnVector.get(1).getButname());
			btn3.setText(thisBtnVector.get(2).getButname());
			btn1.setOnClickListener(new btnOnClickListener());
			btn2.setOnClickListener(new btnOnClickListener());
			btn3.setOnClickListener(new btnOnClickListener());
			break;

			default:
				break;
		case 4:
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn4.setVisibility(View.VISIBLE);
			btn1.setText(thisBtnVector.get(0).getButname());
			btn2.setText(thisBtnVector.get(1).getButname());
			btn3.setText(thisBtnVector.get(2).getButname());
			btn4.setText(thisBtnVector.get(3).getButname());

			btn1.setOnClickListener(new btnOnClickListener());
			btn2.setOnClickListener(new btnOnClickListener());
			btn3.setOnClickListener(new btnOnClickListener());
			btn4.setOnClickListener(new btnOnClickListener());
			break;
		case 5:
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			btn4.setVisibility(View.VISIBLE);
			btn5.setVisibility(View.VISIBLE);
			btn1.setText(thisBtnVector.get(0).getButname());
			btn2.setText(thisBtnVector.get(1).getButname());
			btn3.setText(thisBtnVector.get(2).getButname());
			btn4.setText(thisBtnVector.get(3).getButname());
			btn5.setText(thisBtnVector.get(4).getButname());

			btn1.setOnClickListener(new btnOnClickListener());
			btn2.setOnClickListener(new btnOnClickListener());
			btn3.setOnClickListener(new btnOnClickListener());
			btn4.setOnClickListener(new btnOnClickListener());
			btn5.setOnClickListener(new btnOnClickListener());
			break;
		}
	}

	/**
	 * Taps on any slot go through here. If the shown activity needs login and no UserNo is stored,
	 * Login opens with CLEAR_TOP and "from" set to "MainTab" instead of running the button.
	 * Otherwise the slot maps to index 0 to 4 in thisBtnVector.
	 */
	private class btnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0); 
			String userNo = userInfo.getString("UserNo", "");
			if(isNeedLogin & userNo.equals("")){
				Intent intent = new Intent(NewActivityDetail.this, Login.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("from", "MainTab");
		    	intent.putExtras(bundle);
		    	startActivity(intent);
			}else{
			// Views are matched by identity against the five slot fields, which is why a new
			// listener object per button still works.
			if(v == btn1){
				setBtnMethod(0);
			}
			else if(v == btn2){
				setBtnMethod(1);
			}
			else if(v == btn3){
				setBtnMethod(2);
			}
			else if(v == btn4){
				setBtnMethod(3);
			}
			else if(v == btn5){
				setBtnMethod(4);
				}
			}
		}
	}
	
	/**
	 * Caches each row's child views so getView looks them up only when a row is first inflated.
	 */
	public class ViewHolder{			//viewholder来显示组件标题
		protected Object mTag;
		TextView title;
		ImageView img;
		TextView con;
		TextView tvNum;
		public void  setTag(Object obj){
			   this.mTag = obj;
			  }
		
	}
	
	/**
	 * List adapter for the drawer. getCount uses the list it was given, but getView reads
	 * activities, so rows match only while it is built over activities, as every caller here does.
	 */
	private class EfficientAdapter extends BaseAdapter {		//ListView适配器
	    private LayoutInflater mInflater;
	    private List<String> list = null;
	    public EfficientAdapter(Context context,List list) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.list = list;
	    }

		/**
		 * Counts the list passed in; every caller here passes activities.
		 */
		public int getCount (){
			return list.size();
		}

		public Object getItem(int position) 	{    
			return list.get(position);
		}

		/**
		 * The row position is the id, which the drawer row listener also uses as loc.
		 */
		public long getItemId(int position) {
		    return position;
		}
			    
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		    // When convertView is not null, we can reuse it directly, there is no need
		    // to re-inflate it. We only inflate a new View when the convertView supplied
		    // by ListView is null.
		    if (convertView == null) {
		        convertView = mInflater.inflate(R.layout.new_activity_list_item, parent,false);
		        // Creates a ViewHolder and store references to the three children views
		    	holder = new ViewHolder();
		        holder.title = (TextView) convertView.findViewById(R.id.list_item_title);
		        holder.img = (ImageView) convertView.findViewById(R.id.list_item_img);
		        holder.con = (TextView) convertView.findViewById(R.id.list_item_con);
		        convertView.setTag(holder);
		    } else {
		        // Get the ViewHolder back to get fast access to the child views
		        holder = (ViewHolder) convertView.getTag();
		    }

		      // Text comes from activities by position, not from the adapter's own list field.
		      holder.title.setText(activities.get(position).getTitle());
		      holder.con.setText(activities.get(position).getDescribe());
		      
		      String imageUrl = activities.get(position).getImgsurl();
	          
		      ImageView imageView = holder.img;
		      // The URL is stored as the view's tag so the async callback can find the view still
		      // showing that URL. A recycled row now tagged with another URL does not match, so a
		      // late bitmap is not shown in the wrong row.
		      imageView.setTag(imageUrl);
		      Bitmap cachedImage = asyncImageLoader.loadBitmap(imageUrl, new AsyncImageDownload.ImageCallback() {
	                
	                 public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
	                   	// Returns null when no visible row carries this URL any more, and then the
	                   	// result is dropped.
	                   	ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
	                   	if (imageViewByTag != null) {
	                      	if(imageDrawable != null){
	                    	 
	                      		imageViewByTag.setImageBitmap(imageDrawable);
	                      	}else{
	                    	 imageViewByTag.setImageResource(R.drawable.new_activity_small_default);
	                      	}
	                   	}
	                 }
	          });
	          // An uncached thumbnail shows the small default image until the callback replaces
	          // it.
	          if (cachedImage == null) {
	        	  imageView.setImageResource(R.drawable.new_activity_small_default);
	          }else{
	        	  imageView.setImageBitmap(cachedImage);
	          }
		    return convertView;
		}
	    
	}
	
}
