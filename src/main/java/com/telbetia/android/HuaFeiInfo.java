/*
 * Displays one of four kinds of account details from the launching intent's extras, chosen by the
 * "Type" extra. For "HuaFei" and the fallback case, it splits one "HuaFeiInfo" string at fixed
 * labels into the text views; for "GPRS", it formats separate traffic extras. For "ZIFEI", it
 * hides most fields, shows a details panel and starts the thread field. That thread fetches
 * package usage through getData, stores the values in the String fields and posts a code to
 * mHandler, which fills the panel on the main thread or shows a failure text or toast.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * <p>
 * Description: 套餐查询界面
 * </p>
 * */
public class HuaFeiInfo extends Activity {	
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView title = null;
	private TextView huaFei = null;
	private TextView xinYongEdu = null;
	private TextView shiFoQianFei = null;
	private TextView YuE = null;
	private TextView headTitle = null;
	private TextView chubeizhanghuyue = null;
	private LinearLayout detailsLineLayout = null;
	private LinearLayout detailsmainLineLayout = null;
	private ProgressBar loadingBar = null;	
	private TextView productName = null;
	private TextView loadFalse = null;	
	private TextView tvCall = null;
	private TextView normalCall = null;
	private TextView sentSms = null;
	private TextView usedGPRS = null;
	private TextView mcount = null;
	private TextView tcount = null;
	private String productNameString = null;
	private String tvCallString = null;
	private String normalCallString = null;
	private String sentSmsString = null;
	private String usedGPRSString = null;
	private String mcountString = null;
	private String tcountString = null;
	private final int SHOW = 9;
	private final int FAILED = 4444;
	

	
	
	
	 /*
     * 返回键点击
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Finishes on back and still passes the key on to the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		this.finish(); 
    	}
    	return super.onKeyDown(keyCode, event);
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huafei_info);
 
		title = (TextView) findViewById(R.id.att_name);
		huaFei = (TextView) findViewById(R.id.huafeiInfo_hufei);
		xinYongEdu = (TextView) findViewById(R.id.huafeiInfo_xinyongedu);
		shiFoQianFei = (TextView) findViewById(R.id.huafeiInfo_shifoqianfei);
		YuE = (TextView) findViewById(R.id.huafeiInfo_yue);
		headTitle = (TextView) findViewById(R.id.userinfo_head_titletxt);
	
		chubeizhanghuyue = (TextView) findViewById(R.id.chubeizhanghuyue);

		Bundle bundle = this.getIntent().getExtras();	
		// Expects "Name" and "Type" extras to be present; Type selects one of the branches below,
		// and any unrecognised value takes the last branch.
		String name = bundle.getString("Name");
		title.setText(name);
		if (bundle.getString("Type").equals("HuaFei")) {
			String hufeiInfo = bundle.getString("HuaFeiInfo");
			// Each label's position marks where the previous field ends, and the -2 drops the two
			// characters before the label. For example, if "信用额度" starts at index 12, huaFei shows
			// characters 0 to 9.
			huaFei.setText(hufeiInfo.subSequence(0, hufeiInfo.indexOf("信用额度") - 2));
			xinYongEdu
					.setText(hufeiInfo.subSequence(hufeiInfo.indexOf("信用额度"),
							hufeiInfo.indexOf("是否欠费") - 2));
			shiFoQianFei.setText(hufeiInfo.subSequence(
					hufeiInfo.indexOf("是否欠费"),
					hufeiInfo.indexOf("话费余额") - 2));
			YuE.setText(hufeiInfo.subSequence(hufeiInfo.indexOf("话费余额"),
					hufeiInfo.indexOf("储备账户余额") - 2));
			// The last field runs to the end of the string, so the string has to hold all four
			// labels in this order.
			chubeizhanghuyue.setText(hufeiInfo.subSequence(
					hufeiInfo.indexOf("储备账户余额"), hufeiInfo.length()));
		} else if(bundle.getString("Type").equals("GPRS")) {
			// useGprs gets "M" appended without a check, while the three fields below map an empty
			// value to "--". For example, "50" shows as "50M" and "" shows as "--".
			huaFei.setText("套餐内已使用流量:" + bundle.getString("useGprs")+"M");
			String remainGprs = bundle.getString("remainGprs");
			if("".equals(remainGprs)) {
				remainGprs = "--";
			} else {
				remainGprs += "M";
			}
			String totalGprs = bundle.getString("totalGprs");
			if("".equals(totalGprs)) {
				totalGprs = "--";
			} else {
				totalGprs += "M";
			}
			String feeGprs = bundle.getString("feeGprs");
			if("".equals(feeGprs)) {
				feeGprs = "--";
			} else {
				feeGprs += "M";
			}
			String nowdate = bundle.getString("nowdate");
			if("".equals(nowdate)) {
				
			}
			xinYongEdu.setText("套餐内剩余流量:" + remainGprs);
			shiFoQianFei.setText("套餐优惠总流量:" + totalGprs);
			YuE.setText("收费流量:" + feeGprs);
		} else if (bundle.getString("Type").equals("ZIFEI")) {
			huaFei.setText(bundle.getString("zifeidetails"));
			xinYongEdu.setVisibility(View.GONE);	
			shiFoQianFei.setVisibility(View.GONE);
			YuE.setVisibility(View.GONE);
			chubeizhanghuyue.setVisibility(View.GONE);
			SharedPreferences userinfo = getSharedPreferences(Login.LOGIN_INFO, 0);
			String brand = userinfo.getString("CustomerBrand", "");
			// The details panel views are looked up only in this branch, so mHandler's SHOW and
			// FAILED cases depend on this branch having run.
			loadingBar = (ProgressBar) findViewById(R.id.zifei_3gdetails_loading);
			loadFalse = (TextView) findViewById(R.id.zifei_3gdetails_false);
			productName = (TextView) findViewById(R.id.package_name);
			tvCall = (TextView) findViewById(R.id.vcall);
			normalCall = (TextView) findViewById(R.id.normalcall);
			sentSms = (TextView) findViewById(R.id.sent_sms);
			mcount = (TextView) findViewById(R.id.m_values);
			tcount = (TextView) findViewById(R.id.t_values);
			usedGPRS = (TextView) findViewById(R.id.used_gprs);			
			detailsLineLayout = (LinearLayout) findViewById(R.id.zifei_3gdetails);
			detailsLineLayout.setVisibility(View.VISIBLE);
			detailsmainLineLayout = (LinearLayout) findViewById(R.id.zifei_3gdetails_main);						
			// The thread is created with the activity but started only here; Thread.start may be
			// called only once per object.
			thread.start();
			
		} else {
			// In the fallback branch, the same kind of string is split at a different set of three
			// labels with the same -2 trimming, and the last view is hidden.
			String jifenInfo = bundle.getString("HuaFeiInfo");
			huaFei.setText(jifenInfo.subSequence(0, jifenInfo.indexOf("已兑换积分") - 2));
			xinYongEdu.setText(jifenInfo.subSequence(jifenInfo.indexOf("已兑换积分"), jifenInfo.indexOf("上月产生积分") - 2));
			shiFoQianFei.setText(jifenInfo.subSequence(jifenInfo.indexOf("上月产生积分"), jifenInfo.indexOf("累计积分") - 2));
			YuE.setText(jifenInfo.subSequence(jifenInfo.indexOf("累计积分"), jifenInfo.length()));
			chubeizhanghuyue.setVisibility(View.GONE);
		}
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

	/**
	 * Writes the result fields on this worker thread and only then posts SHOW, so mHandler reads
	 * them on the main thread after the message is delivered.
	 */
	Thread thread = new Thread() {

		public void run() {

			try {
				Message msg = new Message();
				String result = getData(mhollyphone);
				// The response is parsed twice: here for "success", and below for the "returnDTO"
				// object that carries the usage values.
				String sendFlag = JSON.parseObject(result).getString("success");
				if (sendFlag.equals("true")) {
					JSONObject payObject = JSON.parseObject(result).getJSONObject("returnDTO");
					productNameString = payObject.getString("uniProductName");
					tvCallString = payObject.getString("tvCall");
					normalCallString = payObject.getString("normalCall");
					sentSmsString = payObject.getString("shotMsgCount");
					mcountString = payObject.getString("mcount");
					tcountString = payObject.getString("tcount");
					usedGPRSString = payObject.getString("usedGprs");
					msg.what = SHOW;
					
				} else {	
					// A response whose "success" is not "true" shows the inline failure text
					// rather than a toast.
					msg.what = FAILED;
				}

				mHandler.sendMessage(msg);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(FAILED);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Created with the activity on the main thread, so its cases run there and may update views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW:				
				// Values come from the String fields set by the worker; a null value prints as
				// "null", e.g. "M值：null".
				productName.setText("套餐名称：" + productNameString);
				tvCall.setText("国内可视电话时长：" + tvCallString+"分");
				normalCall.setText("语音通话时长：" + normalCallString+"分");
				sentSms.setText("已发短信：" + sentSmsString+"条");
				mcount.setText("M值：" + mcountString);
				tcount.setText("T值：" + tcountString);
				usedGPRS.setText("已使用流量:" +usedGPRSString+"M");
				loadingBar.setVisibility(View.GONE);
				detailsmainLineLayout.setVisibility(View.VISIBLE);
				break;
			case FAILED:				
				loadingBar.setVisibility(View.GONE);
				loadFalse.setText("套餐使用情况加载失败,请稍后再试！");
				loadFalse.setVisibility(View.VISIBLE);
				break;
			// The 6001 and 9000 cases only show a toast and leave the loading bar as it is.
			case 6001:
				Toast.makeText(HuaFeiInfo.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 9000:
				Toast connFailed = Toast.makeText(HuaFeiInfo.this,
						R.string.nodata, Toast.LENGTH_LONG);
				connFailed.show();
				break;
			}
		};
	};
	/**
	 * Called from the worker thread. It sends the stored login number as mobileTeleNo in a GET
	 * request and returns the raw response text, and network and server errors propagate to run.
	 */
	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "cs/searchPackageDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences loginInfo = this.getSharedPreferences(
				Login.LOGIN_INFO, Activity.MODE_PRIVATE);
		String userNo = loginInfo.getString("UserNo", "");
		bundle.add("mobileTeleNo", userNo);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	

}
