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
 * 历史账单 (menu 0110707): hosts this month's package usage and the recent payments as two tabs
 * switched by a radio group.
 */
@SuppressWarnings("deprecation")
public class UserHistoryBillTab extends TabActivity {
	public static final String TAB_PACKAGE = "package";
	public static final String TAB_PAY = "pay";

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
		this.setContentView(R.layout.user_history_bill_tab);

		((TextView) findViewById(R.id.title)).setText(R.string.user_history_bill_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_PACKAGE).setIndicator(TAB_PACKAGE)
				.setContent(new Intent(this, UserOf3GInfo.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_PAY).setIndicator(TAB_PAY)
				.setContent(new Intent(this, UserPayRecords.class)));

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
					tabHost.setCurrentTabByTag(TAB_PACKAGE);
					break;
				case R.id.media_radio_button1:
					tabHost.setCurrentTabByTag(TAB_PAY);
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
