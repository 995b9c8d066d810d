/*
 * Shows one booking record whose six strings arrive as Intent extras under the keys type, name,
 * phone, address, time and result. Each string goes into one of the TextViews bound in iniView.
 * Back closes the screen, and onResume and onPause report to the analytics agent.
 */
package com.telbetia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class New3gDetailActivity extends Activity {
	private TextView typeTextView=null;
	private TextView nameTextView=null;
	private TextView contactphoneTextView=null;
	private TextView contactaddressTextView=null;
	private TextView timeTextView=null;
	private TextView resultTextView=null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs first, and the event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {	
			finish();
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new3g_result);
		iniView();
		// A key missing from the extras yields null, which setText shows as empty text.
		Bundle bundle = this.getIntent().getExtras();
		typeTextView.setText(bundle.getString("type"));
		nameTextView.setText(bundle.getString("name"));
		contactphoneTextView.setText(bundle.getString("phone"));
		contactaddressTextView.setText(bundle.getString("address"));
		timeTextView.setText(bundle.getString("time"));
		resultTextView.setText(bundle.getString("result"));

		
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
	 * Must run after setContentView, since the views are looked up in the new3g_result layout.
	 */
	private void iniView(){
		typeTextView=(TextView)findViewById(R.id.new3g_detail_type);
		nameTextView=(TextView)findViewById(R.id.new3g_detail_name);
		contactphoneTextView=(TextView)findViewById(R.id.new3g_detail_contactphone);
		contactaddressTextView=(TextView)findViewById(R.id.new3g_detail_contactaddress);
		timeTextView=(TextView)findViewById(R.id.new3g_detail_createtime);
		resultTextView=(TextView)findViewById(R.id.new3g_detail_fixresult);

	}
}
