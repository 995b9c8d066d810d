/*
 * Shows the read-only details of a single appointment or repair record that arrives in the
 * launching intent's extras. onCreate binds the views, then copies each string extra into its
 * TextView. A "detail_type" of "1" or "2" chooses the title; any other value keeps the layout's
 * title.
 */
package com.telbetia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AppointmentBusinessDetail extends Activity {

	private TextView tvTitle;
	private TextView typeTextView;
	private TextView nameTextView;
	private TextView businessname;
	private TextView fixTextView;
	private TextView timeTextView;
	private TextView appointment_fixresult = null;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_myorder_detail);
		iniView();
		// The extras must include "detail_type" and "mobileTeleNo", since both are dereferenced
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		String businessType = bundle.getString("detail_type");
		if (businessType.equals("1")) {
			tvTitle.setText("预约详情");
		}else if(businessType.equals("2")){
			tvTitle.setText("报修详情");
		}
		// The number is shown in parentheses only when it is exactly 11 characters long: a name
		// plus "13812345678" gives "name(13812345678)", while a 7-character number is left out.
		nameTextView.setText(bundle.getString("serviceName")
				+ (bundle.getString("mobileTeleNo").length() == 11?"("
				+ bundle.getString("mobileTeleNo") + ")":""));
		typeTextView.setText(bundle.getString("maintenanceType"));
		businessname.setText(bundle.getString("problemName"));
		timeTextView.setText(bundle.getString("createTime"));
		fixTextView.setText(bundle.getString("isTreatment"));
		appointment_fixresult.setText(bundle.getString("fixResult"));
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

	private void iniView() {
		tvTitle=(TextView) findViewById(R.id.title);
		typeTextView = (TextView) findViewById(R.id.broadband_type);
		nameTextView = (TextView) findViewById(R.id.broadband_installname);
		businessname = (TextView) findViewById(R.id.business_name);
		fixTextView = (TextView) findViewById(R.id.fix_status);
		timeTextView = (TextView) findViewById(R.id.broadband_createtime);
		appointment_fixresult = (TextView) findViewById(R.id.appointment_fixresult);
	}
}
