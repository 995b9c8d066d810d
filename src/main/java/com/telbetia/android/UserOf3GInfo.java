/*
 * Loads the user's package usage from the server and fills seven text views with the product name,
 * call minutes, messages, data and two counters. onCreate starts a worker thread that requests
 * cs/searchPackageDetails with the stored user number. The thread copies the returnDTO fields into
 * string fields and posts a message code to mHandler. The handler hides the progress view and
 * either shows the values or a toast chosen by the code. The string fields are written before the
 * message is sent and read only after it arrives.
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

public class UserOf3GInfo extends Activity {
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView productName = null;
	private TextView tvCall = null;
	private TextView normalCall = null;
	private TextView sentSms = null;
	private TextView usedGPRS = null;
	private TextView mcount= null;
	private TextView tcount = null;

	private String productNameString = null;
	private String tvCallString = null;
	private String normalCallString = null;
	private String sentSmsString = null;
	private String usedGPRSString = null;
	private String mcountString = null;
	private String tcountString = null;
	/**
	 * Message codes: SHOW and FAILED are named here, while 9000 and 6001 appear as literals in
	 * both the thread and the handler; keep all four distinct.
	 */
	private final int SHOW = 9;
	private final int FAILED = 4444;
	private View processView =null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userof3g_info);
		productName = (TextView) findViewById(R.id.package_name);
		tvCall = (TextView) findViewById(R.id.vcall);
		normalCall = (TextView) findViewById(R.id.normalcall);
		sentSms = (TextView) findViewById(R.id.sent_sms);
		mcount = (TextView) findViewById(R.id.m_values);
		tcount = (TextView) findViewById(R.id.t_values);
		usedGPRS = (TextView) findViewById(R.id.used_gprs);
		processView = findViewById(R.id.process);
		thread.start();
	    
	}
    
	/**
	 * Created with the activity and started once in onCreate; a Thread cannot be started twice.
	 */
	Thread thread = new Thread() {
		public void run() {
			try {
				Message msg = new Message();
				String result = getData(mhollyphone);
				JSONObject json = JSON.parseObject(result);
				String success = json.getString("success");
				// A reply without success makes getString return null and equals throw, which the
				// final catch turns into code 9000; any success value other than true gives
				// FAILED.
				if (success.equals("true")) {
					JSONObject json2 = JSON.parseObject(result);
					JSONObject jsons = json2.getJSONObject("returnDTO");
					productNameString = jsons.getString("uniProductName");
					tvCallString = jsons.getString("tvCall");
					normalCallString = jsons.getString("normalCall");
					sentSmsString = jsons.getString("shotMsgCount");
					mcountString = jsons.getString("mcount");
					tcountString = jsons.getString("tcount");
					usedGPRSString = jsons.getString("usedGprs");
					msg.what = SHOW;
				} else {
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
				// Only status 6001 is forwarded with the server's message; other codes are
				// reported as FAILED.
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
	 * Built during field initialisation on the main thread, so it handles messages on the main
	 * looper and may update views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every handled case hides the progress view first, so it clears on success and on
			// each failure code.
			switch (msg.what) {
			case SHOW: {
				processView.setVisibility(View.GONE);
				productName.setText("套餐名称：" + productNameString);
				tvCall.setText("国内可视电话时长：" + tvCallString + "分");
				normalCall.setText("语音通话时长：" + normalCallString + "分");
				sentSms.setText("已发短信：" + sentSmsString + "条");
				mcount.setText("M值：" + mcountString);
				tcount.setText("T值：" + tcountString);
				usedGPRS.setText("已使用流量:" + usedGPRSString + "M");
				break;
			}
			case FAILED: {
				processView.setVisibility(View.GONE);
				Toast.makeText(UserOf3GInfo.this, "加载失败！", Toast.LENGTH_SHORT).show();
				
				break;
			}
			case 9000: {// 无返回异常
				processView.setVisibility(View.GONE);
				Toast.makeText(UserOf3GInfo.this, R.string.nodata, Toast.LENGTH_LONG).show();
				break;
			}
			case 6001: {// 接口返回异常
				processView.setVisibility(View.GONE);
				Toast.makeText(UserOf3GInfo.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Reads UserNo from the login preferences (empty if absent) and sends it as mobileTeleNo in a
	 * GET; the raw reply is returned for the thread to parse.
	 */
	private String getData(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "cs/searchPackageDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		SharedPreferences settings = getSharedPreferences(Login.LOGIN_INFO, 0);
		String userNo = settings.getString("UserNo", "");
		bundle.add("mobileTeleNo", userNo);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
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
}
