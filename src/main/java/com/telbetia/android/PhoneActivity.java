/*
 * Lets the user pick a phone brand and model on two linked wheels and returns the choice to the
 * caller. The brand wheel lists R.array.brand; moving it rebuilds the model wheel from the row of
 * cities with the same index, so both arrays must list brands in the same order. phoneString holds
 * the brand text plus the model text and is refreshed whenever either wheel stops scrolling. OK
 * returns it as the "phone" extra with RESULT_OK.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbetia.phone.ui.widget.wheel.OnWheelChangedListener;
import com.telbetia.phone.ui.widget.wheel.OnWheelScrollListener;
import com.telbetia.phone.ui.widget.wheel.WheelView;
import com.telbetia.phone.ui.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.telbetia.phone.ui.widget.wheel.adapters.ArrayWheelAdapter;
import com.umeng.analytics.MobclickAgent;

public class PhoneActivity extends Activity{
	/**
	 * Set in onCreate before CountryAdapter is built, because the adapter copies it when it is
	 * constructed.
	 */
	public static String brandstrings[] = null;
	/**
	 * True while the brand wheel is moving, so onChanged skips rebuilding the model wheel for each
	 * item that passes.
	 */
	private boolean scrolling = false;
	private TextView phoneTextView=null;
	private String phoneString=null;
	private Button phoneokButton=null;
	private Button phonecancelButton=null;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called first, and the key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_layout);
		phoneokButton = (Button) findViewById(R.id.phoneok);
		phonecancelButton = (Button) findViewById(R.id.phonecancel);
		// 确认按钮
		phoneokButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
					intent.putExtra("phone", phoneString);
					setResult(RESULT_OK, intent);
					PhoneActivity.this.finish();
			}
		});
		// 取消按钮
		phonecancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Closes without setResult, so the caller receives RESULT_CANCELED.
				PhoneActivity.this.finish();
			}
		});
		brandstrings=getResources().getStringArray(R.array.brand);
		phoneTextView=(TextView) findViewById(R.id.select_phone_txt);
		// 品牌
		final WheelView country = (WheelView) findViewById(R.id.country);
		country.setViewAdapter(new CountryAdapter(this));
		// 手机型号
		final String cities[][] = new String[][] {
				getResources().getStringArray(R.array.tiphone),
				getResources().getStringArray(R.array.tsamsung), 
				getResources().getStringArray(R.array.tsonyerison),
				getResources().getStringArray(R.array.tnokia),
				getResources().getStringArray(R.array.tmotorola),
				getResources().getStringArray(R.array.thuawei),
				getResources().getStringArray(R.array.tzhongxin),
				getResources().getStringArray(R.array.tcoolpad),
				getResources().getStringArray(R.array.tlg),
				getResources().getStringArray(R.array.tsony),
				getResources().getStringArray(R.array.thaier),
				getResources().getStringArray(R.array.ttcl),
				getResources().getStringArray(R.array.tlennovo),
				getResources().getStringArray(R.array.tchanghong),
				getResources().getStringArray(R.array.tphilp),
				getResources().getStringArray(R.array.tmi),
				getResources().getStringArray(R.array.thtc),
				getResources().getStringArray(R.array.ttianyu),
				getResources().getStringArray(R.array.txiaxin),
				getResources().getStringArray(R.array.thaisense),
				getResources().getStringArray(R.array.twophone)};
		final WheelView city = (WheelView) findViewById(R.id.city);
		// 添加品牌监听事件
		country.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					// Changes made during a scroll are handled once, in onScrollingFinished.
					updateCities(city, cities, newValue);
				}
			}
		});
		country.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// Uses model 0 because updateCities below resets the model wheel to its first
				// item; for example, brand index 5 gives brandstrings[5] plus cities[5][0].
				phoneString=brandstrings[country.getCurrentItem()]+cities[country.getCurrentItem()][0];
				phoneTextView.setText(phoneString);
				updateCities(city, cities, country.getCurrentItem());
			}
		});
		// 默认选中品牌
		country.setCurrentItem(5);
		// Sets the initial choice without updating phoneTextView, so OK returns this value even if
		// no wheel is touched.
		phoneString=brandstrings[country.getCurrentItem()]+cities[country.getCurrentItem()][city.getCurrentItem()];// 手机品牌+型号
		// 添加型号监听事件
		city.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel)
			{

			}
			public void onScrollingFinished(WheelView wheel)
			{
				// Only the model changed, so the brand index still selects the same cities row.
				phoneString=brandstrings[country.getCurrentItem()]+cities[country.getCurrentItem()][city.getCurrentItem()];
				phoneTextView.setText(phoneString);
			}
		});
	}
	/**
	 * 根据品牌获取到手机型号
	 * 
	 * @param city
	 *            手机型号
	 * @param cities
	 * @param index
	 *            手机品牌
	 */
	private void updateCities(WheelView city, String cities[][], int index) {
		// Builds a new adapter for each brand change; the model wheel is reset to item 0 so its
		// index stays within the new row's length.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(0);// 设置手机型号默认选中的项
	}
	/**
	 * 手机品牌适配器
	 *
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
	/**
	 * Copied when the adapter is created, so later changes to brandstrings are not seen here.
	 */
	private String brand[] = PhoneActivity.brandstrings;
		protected CountryAdapter(Context context) {
			super(context, R.layout.brand_layout, NO_RESOURCE);
			setItemTextResource(R.id.country_name);
		}
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			// Every brand row shows the same phone_chose image.
			img.setImageResource(R.drawable.phone_chose);
			return view;
		}
		@Override
		public int getItemsCount() {
			return brand.length;
		}
		@Override
		protected CharSequence getItemText(int index) {
			return brand[index];
		}
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
