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
 * Hosts its screens as tabs switched by the radio group media_radio: button i shows tab i. With a
 * title, the layout's title bar shows it and its back button closes the screen.
 */
@SuppressWarnings("deprecation")
public abstract class RadioTabActivity extends TabActivity {

	private static final int[] BUTTONS = { R.id.media_radio_button0, R.id.media_radio_button1,
			R.id.media_radio_button2 };

	private final int mLayout;
	/** The title's string, or 0 where each tab brings its own title bar. */
	private final int mTitle;
	private final String[] mTags;
	private final Class<?>[] mScreens;

	private TabHost tabHost = null;
	private RadioGroup group = null;

	protected RadioTabActivity(int layout, int title, String[] tags, Class<?>... screens) {
		mLayout = layout;
		mTitle = title;
		mTags = tags;
		mScreens = screens;
	}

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
		this.setContentView(mLayout);

		if (mTitle != 0) {
			((TextView) findViewById(R.id.title)).setText(mTitle);
			Button backButton = (Button) findViewById(R.id.title_btn1);
			backButton.setText(R.string.back);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		tabHost = getTabHost();
		for (int i = 0; i < mTags.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(mTags[i]).setIndicator(mTags[i])
					.setContent(new Intent(this, mScreens[i])));
		}

		// The first tab and its button are set before the listener is attached, so no switch
		// fires here.
		tabHost.setCurrentTab(0);
		((RadioButton) findViewById(R.id.media_radio_button0)).setChecked(true);
		group = (RadioGroup) findViewById(R.id.media_radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < mTags.length; i++) {
					if (BUTTONS[i] == checkedId) {
						tabHost.setCurrentTabByTag(mTags[i]);
					}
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
