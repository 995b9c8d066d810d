/*
 * Shows the details of one green-channel service, either airport or train station, chosen by the
 * index and type in the intent. The type picks one of two groups of string arrays (names, phones,
 * addresses), and the index selects the same entry in each. The name becomes the title, while
 * fixed strings fill the content, scope and hours. The call button dials the chosen phone number.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class VIPGreenAccessInfo extends Activity implements View.OnClickListener{

	public static final String EXTRA_GREEN_SERVICE_INDEX = "extra_index";
	public static final String EXTRA_GREEN_SERVICE_IS_AIRPLANE= "extra_is_airplane";

	private String mServicePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_green_access_info);

		if (getIntent() != null) {
			initFromIntent();
		}
	}

	private void initFromIntent() {
		// When the extras are missing, index 0 and the airport type are used.
		int index = getIntent().getIntExtra(EXTRA_GREEN_SERVICE_INDEX, 0);
		boolean isAirplane = getIntent().getBooleanExtra(EXTRA_GREEN_SERVICE_IS_AIRPLANE, true);

		String[] services = null;
		String[] servicesPhones = null;
		String[] serviceAddrs = null;
		if (isAirplane) {
			services = getResources().getStringArray(R.array.airplane_list);
			servicesPhones = getResources().getStringArray(R.array.airplane_phone);
			serviceAddrs = getResources().getStringArray(R.array.airplane_address);
		} else {
			services = getResources().getStringArray(R.array.train_list);
			servicesPhones = getResources().getStringArray(R.array.train_phone);
			serviceAddrs = getResources().getStringArray(R.array.train_address);
		}

		// An index at or past the end falls back to the first entry; for example, index 9 with 6
		// services uses entry 0. The phone and address arrays must line up, entry for entry, with
		// the name array.
		index = index >= services.length ? 0 : index;
		mServicePhone = servicesPhones[index];

		((TextView) this.findViewById(R.id.tv_vip_service_content)).setText(R.string.service_content);
		((TextView) this.findViewById(R.id.tv_vip_service_scope)).setText(R.string.service_scope);
		TextView tv_vip_service_addr = ((TextView) this.findViewById(R.id.tv_vip_service_addr));
		tv_vip_service_addr.setText(serviceAddrs[index]);
		TextView tv_vip_service_time = ((TextView) this.findViewById(R.id.tv_vip_service_time));
		tv_vip_service_time.setText("服务时间:"+getString(R.string.service_time));

		findViewById(R.id.image_manager_call).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(services[index]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn1:
			this.finish();
			break;
		case R.id.image_manager_call:
			// Only numbers longer than five characters are dialed.
			if (mServicePhone.length() > 5) {
				//Redirect to Dial interface
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mServicePhone));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
