/*
 * Shows the area passed in above a text field for the street and, on confirm, joins the two and
 * hands them back to the caller through setResult. The caller has to start it for a result to read
 * the extra "address".
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * Last step of the address picker: shows the area chosen before (extra "area", city plus district)
 * and takes the street part. Confirming returns RESULT_OK with extra "address" = area + street;
 * back returns RESULT_CANCELED.
 */
public class SettingAdress extends Activity {

	private String area;
	private EditText detailEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_adress);

		((TextView) findViewById(R.id.title)).setText(R.string.setting_adress_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		area = getIntent().getStringExtra("area");
		// With no extra, area becomes "" so the label is blank; otherwise the concatenation below
		// would put "null" in front of the street.
		if (area == null) {
			area = "";
		}
		((TextView) findViewById(R.id.setting_adress_area)).setText(area);
		detailEditText = (EditText) findViewById(R.id.setting_adress_detail);

		findViewById(R.id.setting_adress_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a field of only spaces count as empty, and that shows a toast and
				// stays open with no result set.
				String detail = detailEditText.getText().toString().trim();
				if (TextUtils.isEmpty(detail)) {
					Toast.makeText(SettingAdress.this, R.string.setting_adress_empty,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				// A plain concatenation with no separator: area "AB" and street "12" give "AB12".
				intent.putExtra("address", area + detail);
				// The result is set before finish so that it reaches the caller's
				// onActivityResult.
				setResult(RESULT_OK, intent);
				finish();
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
