/*
 * Collects a fault report (a two-level problem type, an address and a fault date) and sends it to
 * the server on a background thread. onCreate binds the views and fills the first spinner. It then
 * starts a thread that configures the location client, whose results reach locHandler; locHandler
 * fills the address and loads a map image. Picking a first-level type rebuilds the second spinner,
 * and the pair of selected positions chooses problemTypeId. Submit checks the fields and runs
 * sendWork, which calls sendData and reports back to mHandler by message code; on success the
 * activity finishes.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.util.ImgCache.AsyncImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ComplaintMain extends Activity{

	/**
	 * Shared request client that sendWork passes to sendData.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();
	/**
	 * Shown by Submit while a request runs; mHandler dismisses it when a result message arrives.
	 */
	private ProgressDialog proDialog = null;	
	private LocationClient mLocationClient = null;	
	/**
	 * Written by the location listener and used only to build the map image URL.
	 */
	double latitude = 0;
	double longitude = 0;
	private String addr = "";
	/**
	 * Message codes that locHandler tells apart; any value other than LOADSUCCESS is shown as a
	 * location failure.
	 */
	private final int LOADSUCCESS = 11;
	private final int LOADFAIL = 22;
	private ImageView btn_Date;
	private TextView tv_date;
	private TextView addressInfo = null;
	/**
	 * Empty means no second-level choice has been made, and Submit refuses to send in that case.
	 */
	private String problemTypeId = "";
	
	private AsyncImageLoader asyncImageLoader;
	String imgurl;
	/**
	 * First-level selection from 0 to 3, where 0 means none. The second spinner's listener reads
	 * it to pick which set of ids applies.
	 */
	private int isssuesTypeId = 0;
	
	private Spinner issueInfo;
	private Spinner issueType;
	private LinearLayout timeLayout = null;
	
	/**
	 * Today's date from onResume, with month zero-based as in Calendar. onCreateDialog seeds the
	 * picker with these values.
	 */
	private int year;
	private int month;
	private int day;
	private boolean dateDefaultSet = false;
	
	/***************加载界面图片*************************/
	
	ImageView localtionimg;
	private Button submit;
	private LocationClientOption option;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 隐藏标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complaints_main);
		asyncImageLoader = new AsyncImageLoader();
		tv_date = (TextView) findViewById(R.id.complaint_time);
		btn_Date = (ImageView)findViewById(R.id.btn_date);		
		
		timeLayout = (LinearLayout)findViewById(R.id.complains_time_layout);
		// Tapping the time row opens the date picker through showDialog(0).
		timeLayout.setOnClickListener(new complaintTime());
		addressInfo = (TextView)findViewById(R.id.address_info);
		submit = (Button)findViewById(R.id.complaint_btn_submit);
		
		addressInfo.setOnClickListener(new SetAddress());
		submit.setOnClickListener(new Submit());
		// issueInfo must be looked up before setSpinner runs, because the first spinner's listener
		// enables, disables and refills it.
		issueType = (Spinner)findViewById(R.id.spinner_issue_type);
		issueInfo = (Spinner)findViewById(R.id.spinner_issue_info);
		setSpinner();
		
		/**
		 * 定位线程
		 */
		status = (TextView)findViewById(R.id.title_in_image);
		localtionimg = (ImageView)findViewById(R.id.cover);
		
		// The client and its option are only created here. LocationWork sets the option, registers
		// the listener and starts the client on another thread.
		mLocationClient = new LocationClient(this);
		option = new LocationClientOption();
		Thread locThread = new Thread(new LocationWork());
		locThread.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result of SetAddress's request, which uses the layout id as request code, is
		// applied, and only when it is RESULT_OK and carries data; its "address" extra replaces
		// the address text.
		if (requestCode == R.layout.complaints_main & resultCode == RESULT_OK & data!= null ) {
			addressInfo.setText(data.getStringExtra("address"));
		}
	}
	
	private void setSpinner()
	{
		// The position chosen in this list becomes isssuesTypeId, so the order of entries must
		// match the cases below.
		CharSequence[] seq = {"--请选择--","无法正常使用语音业务","无法正常使用短信业务","手机上网故障"};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item,seq);
		
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueType.setAdapter(adapter);
		issueType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				// Each case sets isssuesTypeId before calling setSecSpinner, because the new
				// second-level listener reads it. Position 0 disables issueInfo and gives it one
				// empty entry.
				switch (position) {
				case 0:
					isssuesTypeId = 0;
					issueInfo.setEnabled(false);
					CharSequence[] no = {""};
					setSecSpinner(no);
					break;
				case 1:
					isssuesTypeId = 1;
					issueInfo.setEnabled(true);
					CharSequence[] firstSeq = {"--请选择--","无信号/忙音","信号弱/不稳定","有信号无法接通","单通","回音/杂音/串线","掉话","其他"};
					setSecSpinner(firstSeq);
					break;
				case 2:
					issueInfo.setEnabled(true);
					isssuesTypeId = 2;
					CharSequence[] secSeq = {"--请选择--","无法收发信息","信息接收延迟","重复收发信息"};
					setSecSpinner(secSeq);
					break;
				case 3:
					issueInfo.setEnabled(true);
					isssuesTypeId = 3;
					CharSequence[] thirdSeq = {"--请选择--","无法上网","上网速度慢(不稳定/掉线)"};
					setSecSpinner(thirdSeq);
					break;				
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
								
			}
			
		});
		
	}
	
	/***
	 * 设置二级下拉菜单
	 * @param seq 二级下拉菜单数值
	 */
	private void setSecSpinner(CharSequence[] seq)
	{
		// Each call replaces both the adapter and the listener of issueInfo with the list for the
		// current first-level type.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item,seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueInfo.setAdapter(adapter);
		issueInfo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 clears the id. A non-zero position is combined with isssuesTypeId;
				// for example, type 2 with position 3 takes case 3 and then its inner case 2.
				// Every selectable pair has a branch: type 1 lists positions 1 to 7, type 2 lists
				// positions 1 to 3 and type 3 lists positions 1 to 2.
				switch (position) {
				case 0:
					problemTypeId = "";
					break;
				case 1:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20091";
						break;
					case 2:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20098";
						break;
					case 3:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20011";
						break;
					}					
					break;
				case 2:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20092";
						break;
					case 2:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20099";
						break;
					case 3:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20012";
						break;
					}	
					break;
				case 3:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20093";
						break;
					case 2:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20010";
						break;
					}	
					break;
				case 4:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20097";
						break;					
					}	
					break;
				case 5:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20094";
						break;					
					}	
					break;
				case 6:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20095";
						break;					
					}	
					break;
				case 7:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId ="8a6f88ae0d779d2c010d77c4c6b20096";
						break;					
					}	
					break;	
				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The default date is set on the first resume only, so a date picked earlier is kept.
		if (dateDefaultSet) {
			return;
		}
		dateDefaultSet = true;
		tv_date = (TextView) findViewById(R.id.complaint_time);		
		// c is shared by both branches. year, month and day are read before c is moved, so they
		// keep today's date even when the text shows tomorrow.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		Time time = new Time();
		time.setToNow();
		final int hour = time.hour;
		final int min = time.minute;
		// From 18:31 onward the default is tomorrow. For example, 18:45 gives the next day in
		// yyyy-MM-dd form, while exactly 18:30 or 17:59 gives today.
		if ((18 == hour & 30 < min)||18 < hour) {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			String nextDate = sdf.format(c.getTime());
			tv_date.setText(nextDate);
		}
		else {	
			// Calendar.MONTH is zero-based, hence the +1. The month and day are padded to two
			// digits: October 5 gives month 9+1=10 and "-10-05".
			if (10 > day) {
				tv_date.setText(new StringBuilder().append(year).append("-")
						.append(10 > month + 1 ? "0" : "").append(month + 1).append("-").append("0").append(day));
			} else {
				tv_date.setText(new StringBuilder().append(year).append("-")
						.append(10 > month + 1 ? "0" : "").append(month + 1).append("-").append(day));
			}
		}	
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// The client is stopped only when it has started; the field is then cleared.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The same result code is set as after a successful submit.
		setResult(R.id.ivr_item_title);
		this.finish();
	}
	
	/**
	 * 提交按钮的监听类
	 */
	private class Submit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The address is copied on the UI thread before the request thread starts, and
			// sendData sends this copy.
			addressParam = addressInfo.getText().toString();
			// All three checks are evaluated. Sending needs a second-level id, a first-level type
			// and a non-empty address.
			if (problemTypeId.equals("") | isssuesTypeId == 0 | addressParam.equals("") ) {
				Toast toast = Toast.makeText(ComplaintMain.this,
						"请填写完整数据再提交！", Toast.LENGTH_LONG);
				toast.show();
			}else {
				Thread thread = new Thread(new sendWork());
				thread.start();
				proDialog = ProgressDialog.show(ComplaintMain.this,
						"提交报修", "正在提交...请稍候...");
				// The first Back press dismisses only the dialog. The request thread keeps
				// running, and its result still reaches mHandler.
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							dialog.dismiss();
						}
						return false;
					}
				});
			}			
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every dialog id yields a date picker that starts at the date stored by onResume.
		DatePickerDialog dialog = new DatePickerDialog(this,onDateSetListener,year,month,day);
		return  dialog;
	}
	
 	/**
 	 * On LOADSUCCESS the status text is cleared and the address from the bundle is shown. The map
 	 * image is set at once if the loader returns a cached drawable; otherwise the callback sets it
 	 * when it loads.
 	 */
 	Handler locHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == LOADSUCCESS){
				Bundle bundle = msg.getData();
				status.setText("");
				addressInfo.setText(bundle.getString("addr")) ;
				Drawable cachedImage = asyncImageLoader.loadDrawable(bundle.getString("imgUrl"),new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        if(imageDrawable!=null)
	    					localtionimg.setBackgroundDrawable(imageDrawable);
                    }
				});
				if(cachedImage!=null)
					localtionimg.setBackgroundDrawable(cachedImage);				
			} else
			{
				status.setText(R.string.location_fail);
			}
		}
 	}; 	 

	
	
	/***
	 * 投诉时间
	 */
	private class complaintTime implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			showDialog(0);
		}
		
	}
	 /**
	  * Writes the picked date into tv_date, which sendData later sends as faultTime. The year,
	  * month and day fields are not changed here.
	  */
	 private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		  
        @Override
        public void onDateSet(DatePicker view, int myear, int monthOfYear, int dayOfMonth)
        {        		
          // The month from the picker is zero-based like Calendar.MONTH, and the month and day are
          // padded the same way as in onResume.
          if (10 > dayOfMonth) {
				tv_date.setText(new StringBuilder().append(myear).append("-")
						.append(10 > monthOfYear + 1 ? "0" : "").append(monthOfYear + 1).append("-").append("0").append(dayOfMonth));
			} else {
				tv_date.setText(new StringBuilder().append(myear).append("-")
						.append(10 > monthOfYear + 1 ? "0" : "").append(monthOfYear + 1).append("-").append(dayOfMonth));
			}
        }
	};

	/**
	 * Assigned in onCreate; locHandler writes the location status into it.
	 */
	TextView status;

	/**
	 * 下面是往接口提供的属性 
	 */
	private String addressParam = "";

	/**
	 * sendWork sets this from the response before it sends code 2200, and mHandler shows it in the
	 * toast.
	 */
	private String errorString = "";
	
	/**
	 * Codes: 1100 is success and closes the activity, 2200 shows errorString, and 6001 shows the
	 * text carried in msg.obj. Any other code, such as sendWork's 9000, shows a generic failure.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1100:
				proDialog.dismiss();
				Toast toast = Toast.makeText(ComplaintMain.this, "提交成功！",
						Toast.LENGTH_LONG);
				toast.show();
				setResult(R.id.ivr_item_title);
				ComplaintMain.this.finish();
				break;
				
			case 2200:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast t = Toast.makeText(ComplaintMain.this, errorString,
						Toast.LENGTH_LONG);
				t.show();
				break;
			
				case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(ComplaintMain.this,
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			default:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast toastF = Toast.makeText(ComplaintMain.this, "提交失败！",
						Toast.LENGTH_LONG);
				toastF.show();
				break;
			}
		}
	};

	class sendWork implements Runnable {
		@Override
		public void run() {
			try {
				String result = sendData(mhollyphone,problemTypeId);
				
				// The response is parsed as JSON. Only a "success" field equal to "true" counts as
				// success; any other value reads "errorString" from the same response.
				String sendFlag = JSON.parseObject(result).getString("success");	
				
				Message msg = new Message();
				if (sendFlag.equals("true")) {
					msg.what = 1100;
				} else {
					errorString = JSON.parseObject(result).getString("errorString");
					msg.what = 2200;
				}
				
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Status 6001 is reported with its message. Other statuses get the generic failure.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}
	}

	private String sendData(Hollyphone hollyphone,String problemTypeId)
			throws MalformedURLException, IOException, HollyphoneException {
		// User data comes from the login preferences, and a missing key is sent as an empty
		// string.
		SharedPreferences share = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE);
		String userNo = share.getString("UserNo", "");
		String vestAreaId=share.getString("VestAreaId", "");
		String customType=share.getString("CustomType", "");
		String customLevel=share.getString("CustomLevel", "");
		String customName=share.getString("CustomName", "");
		String customerBrand=share.getString("CustomerBrand", "");

		String url = Hollyphone.getSERVER() + "complaints/acceptYtsSheetNew";

        HollyphoneParameters bundle = new HollyphoneParameters();

        bundle.add("teleNoArea",vestAreaId);
		bundle.add("positionAddress", addressParam);
		bundle.add("problemTypeId", problemTypeId);
		bundle.add("mobileTeleNo", userNo);
		bundle.add("customName", customName);
		bundle.add("customType", customType);
		bundle.add("customLevel", customLevel);
		// faultTime is the text shown in tv_date when the request is built, whether it is the
		// default from onResume or a date picked by the user.
		bundle.add("faultTime", String.valueOf(tv_date.getText()));
		bundle.add("customerBrand", customerBrand);
		
		// Sent as a GET to the complaints endpoint; sendWork parses the returned string as JSON.
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * 定位线程
	 */
	private class LocationWork implements Runnable
	{

		@Override
		public void run()
		{
			// All options are set before the listener is registered and the client is started.
			option.setCoorType("bd09ll");
			option.setAddrType("all");
			option.setPriority(2);
			option.setProdName("hollyphone-hb10010");
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(new BDLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					Message msg = new Message();
					// A null location sends no message, so the status text stays unchanged.
					if (location != null ) {
						// 161: 网络定位结果
						if(location.getLocType() == 161
								&&!location.getAddrStr().equals("") )
						{				
							latitude = location.getLatitude();
							longitude = location.getLongitude();							
							
							addr = location.getAddrStr(); 
							
							//创建url
							String latlong = new StringBuilder().append(longitude).append(",").append(latitude).toString();
							StringBuffer sb = new StringBuffer(256);
							sb.append("http://api.map.baidu.com/staticimage?width=400&height=300&center=");
							sb.append(latlong);
							sb.append("&zoom=15&labels=");
							sb.append(latlong);
							sb.append("&labelStyles=%E6%82%A8%E7%9A%84%E4%BD%8D%E7%BD%AE,1,12,0xFF0000,0xffffff,1&markers=");
							sb.append(latlong);
							sb.append("&markerStyles=m,%E6%82%A8%E7%9A%84%E4%BD%8D%E7%BD%AE");
							
							Bundle bundle= new Bundle();
							bundle.putString("addr", addr);
							bundle.putString("imgUrl", String.valueOf(sb));
							msg.setData(bundle);						
							
							msg.what = LOADSUCCESS;
							locHandler.sendMessage(msg);
						}
						else
						{
							msg.what = LOADFAIL;
							locHandler.sendMessage(msg);
						}
					}
				}

				@Override
				public void onReceivePoi(BDLocation location)
				{
					
				}
			}); 
			// Started only after the listener is registered.
			mLocationClient.start();
		}
		
	}
	private class SetAddress implements View.OnClickListener
	{			
		@Override
		public void onClick(View v) {
			Intent itIntent = new Intent(ComplaintMain.this,CityActivity.class);
			// The request code is the layout id, which onActivityResult checks before it takes the
			// address.
			startActivityForResult(itIntent, R.layout.complaints_main);
		}
	}
}
