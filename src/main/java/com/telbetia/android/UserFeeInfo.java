/*
 * Shows a phone-fee summary passed in through Intent extras, splitting one text block into five
 * labelled fields, and sends a background request that records the visit on the server. Two rows
 * open the bill-history and payment-records screens. The split in onCreate needs every label
 * present and in order, since each field ends two characters before the next label.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

public class UserFeeInfo extends Activity{

	Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView title = null;
	private TextView huaFei = null;
	private TextView xinYongEdu = null;
	private TextView shiFoQianFei = null;
	private TextView YuE = null;
	private TextView headTitle = null;
	private TextView chubeizhanghuyue = null;
	private RelativeLayout historyLayout = null;
	private RelativeLayout payLayout = null;
	private LinearLayout useLineLayout = null;
	private RelativeLayout useRelativeLayout = null;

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
        setContentView(R.layout.userservice_fee_info);
        SharedPreferences settings = getSharedPreferences(
        		Login.LOGIN_INFO, 0);
        String customerBrand = settings.getString("CustomerBrand", "");
		title = (TextView) findViewById(R.id.att_name);
		huaFei = (TextView) findViewById(R.id.huafeiInfo_hufei);
		xinYongEdu = (TextView) findViewById(R.id.huafeiInfo_xinyongedu);
		shiFoQianFei = (TextView) findViewById(R.id.huafeiInfo_shifoqianfei);
		YuE = (TextView) findViewById(R.id.huafeiInfo_yue);
		headTitle = (TextView) findViewById(R.id.userinfo_head_titletxt);
		chubeizhanghuyue = (TextView) findViewById(R.id.chubeizhanghuyue);
		historyLayout = (RelativeLayout) findViewById(R.id.history_info);
		useRelativeLayout = (RelativeLayout) findViewById(R.id.used_info);
		useLineLayout = (LinearLayout) findViewById(R.id.used_info_line);
		if(customerBrand.contains("3G")){
			useLineLayout.setVisibility(View.GONE);
		}else{
			useLineLayout.setVisibility(View.GONE);
		}
		historyLayout.setOnClickListener(new historyBillListener());
		
		payLayout = (RelativeLayout) findViewById(R.id.pay_history_info);
		payLayout.setOnClickListener(new payHistoryListener());
		
		// Requires extras carrying Name and Type; HuaFeiInfo is read only when Type equals HuaFei,
		// otherwise the five fee fields keep their layout text.
		Bundle bundle = getIntent().getExtras();
		bundle.getString("Name");
		title.setText(bundle.getString("Name"));
		if (bundle.getString("Type").equals("HuaFei")) {
			String  huaFeiInfo  = bundle.getString("HuaFeiInfo");
			// Each field runs from its own label to two characters before the next label; for
			// example, if 信用额度 starts at index 10, the first field is characters 0 to 7. A missing
			// label makes indexOf return -1 and subSequence throw, which ends onCreate.
			huaFei.setText(huaFeiInfo.subSequence(0,
					huaFeiInfo.indexOf("信用额度")-2));
			xinYongEdu.setText(huaFeiInfo.subSequence(
					huaFeiInfo.indexOf("信用额度"),
					huaFeiInfo.indexOf("是否欠费") - 2));
			shiFoQianFei.setText(huaFeiInfo.subSequence(
					huaFeiInfo.indexOf("是否欠费"),
					huaFeiInfo.indexOf("话费余额") - 2));
			
			// The balance and reserve fields are shown with their labels renamed to 可用余额 and 冻结赠款,
			// and the last field runs to the end of the string.
			YuE.setText(huaFeiInfo.substring(huaFeiInfo.indexOf("话费余额"),huaFeiInfo.indexOf("储备账户余额")-2).replace("话费余额", "可用余额"));
			chubeizhanghuyue.setText(huaFeiInfo.substring(huaFeiInfo.indexOf("储备账户余额"),huaFeiInfo.length()).replace("储备账户余额", "冻结赠款"));

		}
		reportThread.start();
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
	 * Runs the trace request off the main thread; the reply is discarded and any failure only
	 * prints a stack trace, so the screen never depends on it.
	 */
	Thread reportThread = new Thread() {
		public void run() {
			try {
				getData();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sends a parameterless GET to security/recordUserTrace through the shared Hollyphone instance
	 * and returns the raw reply.
	 */
	private String getData() throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "security/recordUserTrace";
		HollyphoneParameters bundle = new HollyphoneParameters();
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);
		return rlt;
	}
	
	
	/**
	 * Both row listeners start their screen with an empty Intent, so the target reads nothing from
	 * this activity's extras.
	 */
	private class historyBillListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserFeeInfo.this,
					UserHistoryBillTab.class);
			UserFeeInfo.this.startActivity(intent);
		}
	}
	
	private class payHistoryListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserFeeInfo.this,
					UserPayRecords.class);
			UserFeeInfo.this.startActivity(intent);
		}
	}
	
	private class useListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserFeeInfo.this,
					UserOf3GInfo.class);
			UserFeeInfo.this.startActivity(intent);
		}
	}

}
