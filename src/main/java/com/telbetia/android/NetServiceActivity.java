package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宽带业务 (menu 0110101): lists the broadband booking forms (install, move, disconnect). The move
 * and disconnect forms come back here with CLEAR_TOP after a booking.
 */
public class NetServiceActivity extends Activity {

	/**
	 * Screens opened by the rows, in the order of R.array.net_service_names.
	 */
	private static final Class<?>[] TARGETS = { BroadBandInstallActivity.class,
			BroadBandMoveActivity.class, BroadBandDeleteActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_service);

		((TextView) findViewById(R.id.title)).setText(R.string.net_service_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String[] names = getResources().getStringArray(R.array.net_service_names);
		String[] intros = getResources().getStringArray(R.array.net_service_intros);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", names[i]);
			row.put("intro", intros[i]);
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.net_service_list);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item,
				new String[] { "name", "intro" },
				new int[] { R.id.list_item_title, R.id.list_item_con }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(NetServiceActivity.this, TARGETS[position]));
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
