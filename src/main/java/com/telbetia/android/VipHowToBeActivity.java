/*
 * Loads two string arrays, the questions and the answers, into an ExpandableListView through an
 * inner adapter. Each question is a group, and its only child is the answer at the same index.
 * Group and child rows are inflated once and then reused through convertView. Resume and pause are
 * reported to MobclickAgent.
 */
package com.telbetia.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 如何成为VIP会员: opened from the non-member panel of VipHomeActivity. Lists the questions about
 * VIP membership; tapping one opens its answer below it.
 */
public class VipHowToBeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vip_how_to_be);

		((TextView) findViewById(R.id.title)).setText(R.string.vip_how_to_be_title);
		Button backButton = (Button) findViewById(R.id.title_btn1);
		backButton.setText(R.string.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ExpandableListView listView = (ExpandableListView) findViewById(R.id.vip_how_to_be_list);
		// The arrays are paired by index, so contents needs at least as many entries as titles;
		// otherwise opening a group past the end of contents throws.
		listView.setAdapter(new HowToBeAdapter(
				getResources().getStringArray(R.array.vip_how_to_be_titles),
				getResources().getStringArray(R.array.vip_how_to_be_contents)));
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

	/**
	 * One group per question, each with its single answer as the only child.
	 */
	private class HowToBeAdapter extends BaseExpandableListAdapter {
		private final String[] titles;
		private final String[] contents;

		HowToBeAdapter(String[] titles, String[] contents) {
			this.titles = titles;
			this.contents = contents;
		}

		@Override
		public int getGroupCount() {
			// The group count comes from titles alone.
			return titles.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Every group has exactly one child, so childPosition is always 0.
			return 1;
		}

		@Override
		public String getGroup(int groupPosition) {
			return titles[groupPosition];
		}

		@Override
		public String getChild(int groupPosition, int childPosition) {
			// childPosition is ignored and the answer is chosen by groupPosition; group 2 shows
			// contents[2].
			return contents[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which stay stable because both arrays are fixed for the adapter's
			// lifetime.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// The row is inflated against the parent without attaching it, so it gets the parent's
			// layout params, and a reused convertView skips inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(VipHowToBeActivity.this).inflate(
						R.layout.vip_how_to_be_parent_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_to_be_title)).setText(getGroup(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(VipHowToBeActivity.this).inflate(
						R.layout.vip_how_to_be_child_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_to_be_content)).setText(
					getChild(groupPosition, childPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answer rows cannot be selected, so tapping an answer does nothing, while tapping the
			// question still opens and closes it.
			return false;
		}
	}
}
