/*
 * Lists green-channel services, switches between airport and train entries with two checkable
 * buttons, and opens the detail screen for a tapped entry. The adapter reads mCurrentType on every
 * call, so a switch only needs the type changed and notifyDataSetChanged called. A click passes
 * the row position and whether the airport list is showing. The detail screen uses these to pick
 * the same entry from its own matching arrays.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

public class VIPGreenService extends Activity implements CompoundButton.OnCheckedChangeListener {

	private static final int GREEN_TYPE_AIRPLANE = 1;
	private static final int GREEN_TYPE_TRAIN = 2;

	private static class GreenInfo {
		private String serviceContent;
		private String serviceScope;
		private String serviceAddress;
		private String servicePhone;
		private String serviceTime;
		private boolean isAirplaneService;
	}

	private class VIPGreenAdapter extends BaseAdapter {

		private Context context;
		private String[] trains;
		private String[] airplanes;

		public VIPGreenAdapter (Context context) {
			this.context = context;
			// Both name arrays are loaded once. getCount and getItem choose between them by the
			// current type on each call.
			trains = context.getResources().getStringArray(R.array.train_list);
			airplanes = context.getResources().getStringArray(R.array.airplane_list);
		}

		@Override
		public int getCount() {
			return mCurrentType == GREEN_TYPE_AIRPLANE ? airplanes.length : trains.length;
		}

		@Override
		public String getItem(int position) {
			return mCurrentType == GREEN_TYPE_AIRPLANE ? airplanes[position] : trains[position];
		}

		@Override
		public long getItemId(int position) {
			// Row ids carry no meaning here, because the click handler works from the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.vip_how_to_be_parent_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTitle.setText(getItem(position));
			return convertView;
		}

	}

	private static class ViewHolder {
		private TextView tvTitle;
		
		public ViewHolder (View view) {
			tvTitle = (TextView) view.findViewById(R.id.tv_to_be_title);
		}
		
	}

	private BaseAdapter mAdatper;
	private ListView mListView;

	/**
	 * The airport list is shown until a check on the train button changes the type.
	 */
	private int mCurrentType = GREEN_TYPE_AIRPLANE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_green_service);

		((CompoundButton)findViewById(R.id.rv_airplane)).setOnCheckedChangeListener(this);
		((CompoundButton)findViewById(R.id.rv_train)).setOnCheckedChangeListener(this);
		
		setTitleAction();
		
		mListView = (ListView) findViewById(R.id.list_green_service);
		mAdatper = new VIPGreenAdapter(VIPGreenService.this);
		mListView.setAdapter(mAdatper);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(VIPGreenService.this, VIPGreenAccessInfo.class);
				// The position is an index into whichever list is currently shown, so its meaning
				// depends on mCurrentType at the moment of the click.
				intent.putExtra(VIPGreenAccessInfo.EXTRA_GREEN_SERVICE_INDEX, position);
				intent.putExtra(VIPGreenAccessInfo.EXTRA_GREEN_SERVICE_IS_AIRPLANE,
						mCurrentType == GREEN_TYPE_AIRPLANE);
				startActivity(intent);
			}
		});
	}

	private void setTitleAction() {
		((TextView)findViewById(R.id.title)).setText("绿色通道");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecks are ignored, and only the button that becomes checked sets the type and
		// refreshes the list.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rv_airplane:
				mCurrentType = GREEN_TYPE_AIRPLANE;
				break;
			case R.id.rv_train:
				mCurrentType = GREEN_TYPE_TRAIN;
				break;
			default:
				break;
			}
			mAdatper.notifyDataSetChanged();
		}
	}
	
}
