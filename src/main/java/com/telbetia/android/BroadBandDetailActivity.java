/*
 * Shows one broadband record's details: onCreate inflates the result layout, iniView binds the six
 * text views, and each view is filled from the string extra of the same role in the starting
 * intent. The intent must carry extras, because a null bundle would make the first getString call
 * throw. A missing key only leaves its view empty.
 */
package com.telbetia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 宽带办理详情记录
 */
public class BroadBandDetailActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here and is then still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private TextView typeTextView = null;
	private TextView nameTextView = null;
	private TextView checkTextView = null;
	private TextView fixTextView = null;
	private TextView timeTextView = null;
	private TextView resultTextView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.broadband_result);
		
		iniView();
		
		Bundle bundle = getIntent().getExtras();
		typeTextView.setText(bundle.getString("type"));
		nameTextView.setText(bundle.getString("name"));
		checkTextView.setText(bundle.getString("check"));
		fixTextView.setText(bundle.getString("fix"));
		timeTextView.setText(bundle.getString("time"));
		resultTextView.setText(bundle.getString("result"));
	}
	
	@Override
	protected void onResume() {
	super.onResume();
	// Analytics session tracking, paired with the call in onPause.
	MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void iniView() {
		typeTextView = (TextView)findViewById(R.id.broadband_type);
		nameTextView = (TextView)findViewById(R.id.broadband_installname);
		checkTextView = (TextView)findViewById(R.id.check_status);
		fixTextView = (TextView)findViewById(R.id.fix_status);
		timeTextView = (TextView)findViewById(R.id.broadband_createtime);
		resultTextView = (TextView)findViewById(R.id.broadband_fixresult);
	}
}
