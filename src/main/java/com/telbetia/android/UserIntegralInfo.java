/*
 * Shows a points summary from Intent extras, cutting one text block into four labelled fields, and
 * sends a background visit-trace request to the server. The history row opens the points-history
 * screen.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

public class UserIntegralInfo extends Activity {

	Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView title = null;
	private TextView huaFei = null;
	private TextView xinYongEdu = null;
	private TextView shiFoQianFei = null;
	private TextView YuE = null;
	private TextView headTitle = null;
	private TextView chubeizhanghuyue = null;
	private RelativeLayout historyLayout = null;
	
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
        setContentView(R.layout.userservice_jifen_info);
		title = (TextView) findViewById(R.id.att_name);
		huaFei = (TextView) findViewById(R.id.huafeiInfo_hufei);
		xinYongEdu = (TextView) findViewById(R.id.huafeiInfo_xinyongedu);
		shiFoQianFei = (TextView) findViewById(R.id.huafeiInfo_shifoqianfei);
		YuE = (TextView) findViewById(R.id.huafeiInfo_yue);
		headTitle = (TextView) findViewById(R.id.userinfo_head_titletxt);
		chubeizhanghuyue = (TextView) findViewById(R.id.chubeizhanghuyue);
		historyLayout = (RelativeLayout) findViewById(R.id.history_info);
		historyLayout.setOnClickListener(new historyRecordListener());
		
		// Requires Name and HuaFeiInfo extras; the text is split whatever Type holds.
		Bundle bundle = getIntent().getExtras();
		bundle.getString("Name");
		title.setText(bundle.getString("Name"));
			String  jiFenInfo  = bundle.getString("HuaFeiInfo");
			// Each field ends two characters before the next label; if 已兑换积分 is at index 8, the
			// first field is characters 0 to 5. A missing label makes indexOf return -1 and
			// subSequence throw.
			huaFei.setText(jiFenInfo.subSequence(0,
					jiFenInfo.indexOf("已兑换积分")-2));
			xinYongEdu.setText(jiFenInfo.subSequence(
					jiFenInfo.indexOf("已兑换积分"),
					jiFenInfo.indexOf("上月产生积分") - 2));
			shiFoQianFei.setText(jiFenInfo.subSequence(
					jiFenInfo.indexOf("上月产生积分"),
					jiFenInfo.indexOf("累计积分") - 2));
			// The last field keeps its label and runs to the end of the string.
			YuE.setText(jiFenInfo.subSequence(jiFenInfo.indexOf("累计积分"),jiFenInfo.length()));
			// This text has no fifth field, so the reserve-balance view is hidden.
			chubeizhanghuyue.setVisibility(View.GONE);
			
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
	 * The trace reply is discarded and errors are only printed, so the screen never waits on it.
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
	 * Starts UserHistoryIntegralTab with an empty Intent.
	 */
	private class historyRecordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserIntegralInfo.this,
					UserHistoryIntegralTab.class);
			UserIntegralInfo.this.startActivity(intent);
		}
	}

}
