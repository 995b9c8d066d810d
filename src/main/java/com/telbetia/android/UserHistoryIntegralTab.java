package com.telbetia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;

/**
 * 积分 (menu 0110705): hosts the points history, the points exchange and the exchange history as
 * three tabs switched by a radio group. Each tab brings its own title bar and back button.
 */
@SuppressWarnings("deprecation")
public class UserHistoryIntegralTab extends TabActivity {
	public static final String TAB_HISTORY = "history";
	public static final String TAB_EXCHANGE = "exchange";
	public static final String TAB_EXCHANGE_HISTORY = "exchangeHistory";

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
		this.setContentView(R.layout.user_history_integral_tab);

		tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_HISTORY).setIndicator(TAB_HISTORY)
				.setContent(new Intent(this, RPHistoryActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_EXCHANGE).setIndicator(TAB_EXCHANGE)
				.setContent(new Intent(this, RPExchangeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_EXCHANGE_HISTORY).setIndicator(TAB_EXCHANGE_HISTORY)
				.setContent(new Intent(this, RPExchangeHistoryActivity.class)));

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
					tabHost.setCurrentTabByTag(TAB_HISTORY);
					break;
				case R.id.media_radio_button1:
					tabHost.setCurrentTabByTag(TAB_EXCHANGE);
					break;
				case R.id.media_radio_button2:
					tabHost.setCurrentTabByTag(TAB_EXCHANGE_HISTORY);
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
