/*
 * Shows a menu of four entries and opens a separate activity for whichever entry is tapped.
 * onCreate registers the activity itself as the click listener of all four layouts. onClick then
 * compares the clicked view with each field in turn. onResume and onPause report the screen's
 * session to the analytics agent.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

/**
 * 故障上报主界面
 */
public class ComplaintMenu extends Activity implements View.OnClickListener {
	
	private LinearLayout complaintMenu = null;// 故障上报按钮
	private LinearLayout suggestionMenu = null;// 意见反馈按钮
	private LinearLayout netcompliant = null;// 网络投诉
	private LinearLayout questionnaire = null;// 调查问卷按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_child_menu);
	
		complaintMenu = (LinearLayout) findViewById(R.id.menu_complaint);
		suggestionMenu = (LinearLayout) findViewById(R.id.menu_suggestion);
		netcompliant = (LinearLayout)findViewById(R.id.net_complaints);
		questionnaire = (LinearLayout)findViewById(R.id.menu_questionnaire);
		
		complaintMenu.setOnClickListener(this);
		netcompliant.setOnClickListener(this);
		suggestionMenu.setOnClickListener(this);		
		questionnaire.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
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

	@Override
	public void onClick(View v) {
		if(v == complaintMenu)
		{
			Intent intent = new Intent();
			intent.setClass(ComplaintMenu.this, ComplaintMain.class);
			startActivity(intent);
		}
		else if(v == suggestionMenu)
		{
			Intent intent = new Intent();
			intent.setClass(ComplaintMenu.this, FeedBackActivity.class);
			startActivity(intent);
		}
		else if(v == questionnaire)
		{
			Intent intent = new Intent();
			intent.setClass(ComplaintMenu.this, QuestionNaire.class);
			startActivity(intent);
		}
		else
		{
			// Any view other than the first three, which in practice is the net_complaints entry,
			// opens NetWorkComplaint.
			Intent intent = new Intent();
			intent.setClass(ComplaintMenu.this, NetWorkComplaint.class);
			startActivity(intent);
		}
	
		
	}
}
