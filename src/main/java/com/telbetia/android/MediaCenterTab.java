/*
 * Hosts five media tabs, switched by a RadioGroup, with a search box above them. The search text
 * can be typed or dictated through a speech-recognition dialog that appends its results. The
 * search button opens a search activity with the text as the "keyword" extra. Analytics are paused
 * and resumed with the activity.
 */
package com.telbetia.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MediaCenterTab extends TabActivity implements View.OnClickListener,
		RecognizerDialogListener {

	/**
	 * Dictation dialog; this activity is its listener, so onResults receives the recognized text.
	 */
	private RecognizerDialog iatDialog;

	private TabHost tabHost = null;
	private RadioGroup group = null;
	public static final String TAB_1 = "classify";
	public static final String TAB_2 = "new";
	public static final String TAB_3 = "recommend";
	public static final String TAB_4 = "rank";
	public static final String TAB_5 = "history";

	private TextView titleTextView;
	private Button backButton;
	private EditText textEditor = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.media_tabs);
		group = (RadioGroup) super.findViewById(R.id.media_radio);
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("沃知道");
		textEditor = (EditText) findViewById(R.id.text_editor);
		// The dialog is set up with the app id from resources; showIatDialog sets the engine and
		// sample rate on each show.
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.iflytekapp_id));
		iatDialog.setListener(this);
		findViewById(R.id.sms_button_insert).setOnClickListener(this);
		findViewById(R.id.media_search_Btn).setOnClickListener(this);
		// 获得TabHost实例
		tabHost = super.getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec(TAB_1)
				.setIndicator(TAB_1)
				.setContent(
						new Intent(MediaCenterTab.this,
								MediaClassifyActivity.class)));

		tabHost.addTab(tabHost
				.newTabSpec(TAB_2)
				.setIndicator(TAB_2)
				.setContent(
						new Intent(MediaCenterTab.this, MediaNewActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_3).setIndicator(TAB_3)
				.setContent(new Intent(this, MediaRecommendActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_4).setIndicator(TAB_4)
				.setContent(new Intent(this, MediaRankActivity.class)));

		tabHost.addTab(tabHost.newTabSpec(TAB_5).setIndicator(TAB_5)
				.setContent(new Intent(this, MediaHistoryActivity.class)));

		// Shows the first tab and checks the first radio button, so the selected tab and the
		// checked button match at start.
		tabHost.setCurrentTab(0);
		RadioButton classifyButton = (RadioButton) findViewById(R.id.media_radio_button0);
		classifyButton.setChecked(true);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.media_radio_button0:
					tabHost.setCurrentTabByTag(TAB_1);
					break;
				case R.id.media_radio_button1:
					tabHost.setCurrentTabByTag(TAB_2);
					break;
				case R.id.media_radio_button2:
					tabHost.setCurrentTabByTag(TAB_3);
					break;
				case R.id.media_radio_button3:
					tabHost.setCurrentTabByTag(TAB_4);
					break;
				case R.id.media_radio_button4:
					tabHost.setCurrentTabByTag(TAB_5);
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

	@Override
	public void onEnd(SpeechError arg0) {

	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			builder.append(recognizerResult.text);
		}

		textEditor.append(builder);
		textEditor.requestFocus();
		// Moves the cursor to the end so further typing continues after the dictated text.
		textEditor.setSelection(textEditor.length());

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.sms_button_insert:

			showIatDialog();
			break;
		case R.id.media_search_Btn:
			String str = textEditor.getText().toString();
			// An empty query only shows a prompt and opens nothing.
			if (str.equals("")) {
				Toast.makeText(this, R.string.searchPrompt1, Toast.LENGTH_SHORT)
						.show();
			} else {
				// The box is cleared before launching, so returning to this screen shows an empty
				// search field.
				textEditor.setText("");
				Intent itIntent = new Intent(this, MediaSearchActivity.class);
				itIntent.putExtra("keyword", str);
				startActivity(itIntent);
			}
			break;
		}
	}

	/**
	 * 显示听写Dialog
	 */
	public void showIatDialog() {
		// Engine and 16 kHz sample rate are set again before every show.
		iatDialog.setEngine("vsearch", null, null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}
}
