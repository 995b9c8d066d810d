/*
 * Builds a menu screen from resource ids given to the constructor: a title, two parallel string
 * arrays for row names and intros, and the screen classes the rows open. onCreate turns the arrays
 * into SimpleAdapter rows, and a tap on row i starts the screen at mTargets[i], so subclasses only
 * pass these values to super. Resume and pause are reported to MobclickAgent.
 */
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
 * A service menu: a title bar with back and a list of entries (name and intro, from two string
 * arrays), each opening its screen.
 */
public abstract class ServiceMenuActivity extends Activity {

	private final int mTitle;
	private final int mNames;
	private final int mIntros;
	/** Screens opened by the rows, in the order of the names array. */
	private final Class<?>[] mTargets;

	/**
	 * The varargs targets must follow the order of the names array and have at least as many
	 * entries, because the tapped row's position indexes mTargets directly.
	 */
	protected ServiceMenuActivity(int title, int names, int intros, Class<?>... targets) {
		mTitle = title;
		mNames = names;
		mIntros = intros;
		mTargets = targets;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title-less window feature must be requested before setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_menu);

		((TextView) findViewById(R.id.title)).setText(mTitle);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String[] names = getResources().getStringArray(mNames);
		String[] intros = getResources().getStringArray(mIntros);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The loop runs over names, so intros needs at least as many entries or intros[i] throws;
		// three names and three intros give rows 0 to 2.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", names[i]);
			row.put("intro", intros[i]);
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.service_menu_list);
		// The keys "name" and "intro" map in order onto the title and content text views of
		// list_item.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item,
				new String[] { "name", "intro" },
				new int[] { R.id.list_item_title, R.id.list_item_con }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the row index, which is also the index into names and mTargets,
				// since the list has no header rows.
				startActivity(new Intent(ServiceMenuActivity.this, mTargets[position]));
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
