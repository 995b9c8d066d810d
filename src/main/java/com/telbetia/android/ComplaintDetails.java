/*
 * Shows one complaint's details from the extras of the launching intent: issue type, status,
 * handling time, content, and the handling agent's code and phone number. onCreate sets every
 * field once, and the screen loads nothing else.
 */
package com.telbetia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class ComplaintDetails extends Activity{
	
	private TextView issueType = null;
	private TextView issueStatus = null;
	private TextView deelTime = null;
	private TextView content = null;
	private TextView deelAgentCode = null;
	private TextView deelAgentTel = null;
	
	
	/**
	 * 监听返回
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complaints_detail);
		
		issueType = (TextView)findViewById(R.id.issue_type);
		issueStatus = (TextView)findViewById(R.id.issue_status);
		deelTime = (TextView)findViewById(R.id.issue_deeltime);
		content = (TextView)findViewById(R.id.deel_content);
		deelAgentCode = (TextView)findViewById(R.id.dealAgentCode);
		deelAgentTel = (TextView)findViewById(R.id.dealAgentTeleNo);
				
		Bundle bundle = getIntent().getExtras();
		this.issueType.setText(bundle.getString("issueType"));
		// Status "22" shows the ended label, and any other value shows the in-progress label. A
		// missing status extra makes getString return null, so equals would throw.
		if(bundle.getString("status").equals("22")){
			this.issueStatus.setText("已结束");
		} else {
			this.issueStatus.setText("处理中");
		}
		this.deelTime.setText(bundle.getString("deelTime"));
		this.content.setText(bundle.getString("content"));
		this.deelAgentCode.setText(bundle.getString("deelAgentCode"));
		this.deelAgentTel.setText(bundle.getString("deelAgentTel"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
