package com.telbetia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 常用电话及链接: hosts the common phone numbers and the common links as two tabs switched by a
 * radio group.
 */
@SuppressWarnings("deprecation")
public class CommLinkOrPhoneTab extends TabActivity {
	public static final String TAB_PHONE = "phone";
	public static final String TAB_LINK = "link";

	private TabHost tabHost = null;
	private RadioGroup group = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.comm_link_or_phone_tab);

		((TextView) findViewById(R.id.title)).setText(R.string.comm_link_or_phone_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_PHONE).setIndicator(TAB_PHONE)
				.setContent(new Intent(this, CommPhoneActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_LINK).setIndicator(TAB_LINK)
				.setContent(new Intent(this, CommLinkActivity.class)));

		// The first tab and its button are set before the listener is attached, so no switch
		// fires here.
		tabHost.setCurrentTab(0);
		((RadioButton) findViewById(R.id.media_radio_button0)).setChecked(true);
		group = (RadioGroup) findViewById(R.id.media_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.media_radio_button0:
					tabHost.setCurrentTabByTag(TAB_PHONE);
					break;
				case R.id.media_radio_button1:
					tabHost.setCurrentTabByTag(TAB_LINK);
					break;
				}
			}
		});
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
