/*
 * Builds the VIP home screen from the user info cached in the application under "UserInfo". A
 * member with a non-empty VIP number sees rank, card number, manager and service time, while
 * anyone else sees the non-member panel with a link to VipHowToBeActivity. A grid of named icons
 * is built from two parallel resource arrays, and each tap starts a screen chosen by the tapped
 * position. Analytics sessions open and close with the activity's resume and pause.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.net.Hollyphone;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class VipHomeActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Grid positions matched in onItemClick; a position is also the index into nameIds and images.
	 */
	private static final int ITEM_MERCHANT = 0;
	private static final int ITEM_GREEN_CHANNEl = 1;
	private static final int ITEM_EMERGENCY = 2;
	private static final int ITEM_MORE = 3;
	
	/**
	 * nameIds and images are parallel: entry i of each forms grid cell i, and setGridViewAdapter
	 * loops over images.length, so both arrays must keep the same length.
	 */
	private int[] nameIds = {
			R.string.vip_merchant, R.string.vip_green_channel,
			R.string.vip_item_more
	};
	
	private int[] images = {
			R.drawable.vip_merchant, R.drawable.vip_green_channel,
			R.drawable.vip_item_more
	};
	
	/**
	 * Stays null when the cache has no "UserInfo" entry, and onCreate then shows the non-member
	 * panel.
	 */
	private UserVipInfo mUserVipInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication mApplication = (MyApplication) getApplication();
		if (mApplication.mCache.containsKey("UserInfo")) {
			mUserVipInfo = (UserVipInfo) mApplication.mCache.get("UserInfo");
		}
		
		// The layout holds both panels and one is hidden, so setVipDetailsInfo runs only when
		// mUserVipInfo is non-null and has a VIP number.
		setContentView(R.layout.vip_home);
		if (mUserVipInfo != null && !TextUtils.isEmpty(mUserVipInfo.getVipNumber())) {
			findViewById(R.id.vip_service_not).setVisibility(View.GONE);									
			setVipDetailsInfo();
		} else {
			findViewById(R.id.vip_service_home).setVisibility(View.GONE);
			findViewById(R.id.tv_how_to_be).setOnClickListener(this);
		}
		
		setTitleAction();
		setGridViewAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Fills the member panel by inserting each field into its format string resource through
	 * makeFormatString, then wires the manager call icon to onClick.
	 */
	private void setVipDetailsInfo() {
		TextView tvVipRank = (TextView) findViewById(R.id.tv_vip_rank);
		String[] cardsRank = getResources().getStringArray(R.array.vip_cards);
		try{
			// The custom level is a 1-based index into vip_cards, so level "2" shows cardsRank[1].
			// A non-numeric or out-of-range level is shown as it is.
			int index = Integer.parseInt(mUserVipInfo.getCustomLevel());
			String rank = (index >= 1 && index <= cardsRank.length) ? cardsRank[index-1] : mUserVipInfo.getCustomLevel();
			tvVipRank.setText(makeFormatString(getString(R.string.vip_rank_format), rank));
		}catch(NumberFormatException e){
			tvVipRank.setText(makeFormatString(getString(R.string.vip_rank_format), mUserVipInfo.getCustomLevel()));
		}
		
		TextView tvVipCard = (TextView) findViewById(R.id.tv_vip_card);
		tvVipCard.setText(makeFormatString(getString(R.string.vip_card_format), mUserVipInfo.getVipNumber()));
		
		TextView tvManagerName = (TextView) findViewById(R.id.tv_vip_manager_name);
		tvManagerName.setText(makeFormatString(getString(R.string.vip_manager_name_format), mUserVipInfo.getCustomManager()));
		
		TextView tvSericeTime = (TextView) findViewById(R.id.tv_vip_service_time);
		// getText can return styled text, so String.valueOf flattens it to a plain String before
		// it is passed as a format argument.
		tvSericeTime.setText(makeFormatString(getString(R.string.vip_service_time_format), String.valueOf(getText(R.string.vip_service_time))));
		
		findViewById(R.id.image_manager_call).setOnClickListener(this);
	}

	private void setTitleAction() {
		((TextView) findViewById(R.id.title)).setText(R.string.vip_title);
	}

	/**
	 * The call icon uses ACTION_CALL, which places the call directly instead of only opening the
	 * dialer.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn1:
			finish();
			break;
		case R.id.tv_how_to_be:
			Intent intent2 = new Intent(this, VipHowToBeActivity.class);
			startActivity(intent2);
			break;
		case R.id.image_manager_call:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:10018"));
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Shared by every makeFormatString call; the builder is emptied before each format, so the
	 * returned string holds only the latest output.
	 */
	private static StringBuilder sFormatBuilder = new StringBuilder();
	private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    public static String makeFormatString(final String format, final String... args) {
        sFormatBuilder.setLength(0);
        return sFormatter.format(format, args).toString();
    }

	/**
	 * Builds one map per grid cell with the keys "name" and "images", which SimpleAdapter binds to
	 * itemText and itemImage in the cell layout.
	 */
	private void setGridViewAdapter() {
		
		GridView gridView = (GridView) findViewById(R.id.grid_home_vip_items);
		// ArrayList类型，存放的是Map类型的对象，对象的元素为name和images
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", getText(nameIds[i]));
			map.put("images", images[i]);
			list.add(map);
		}
		// 提供绑定视图资源的简单适配器对象，主要实现数据绑定到对应控件，知道对应ListItem
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.vip_home_grid_item, new String[] { "name", "images" },
				new int[] { R.id.itemText, R.id.itemImage });
		gridView.setAdapter(adapter);

		// 为gridview设置列表项监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which,
					long id) {
				Intent in=new Intent();
				// which is the tapped cell position compared with the ITEM_ constants; ITEM_MORE
				// and unknown positions do nothing.
				switch (which) {
				case ITEM_MERCHANT:
					in.setClass(VipHomeActivity.this, VIPSpecialBusiness.class);
					startActivity(in);
					break;
				case ITEM_GREEN_CHANNEl:
					in.setClass(VipHomeActivity.this, VIPGreenService.class);
					startActivity(in);
					break;
				case ITEM_EMERGENCY:
					in=new Intent(VipHomeActivity.this,MediaWebActivity.class);
					Bundle bundle = new Bundle();
					// The web screen gets its page address, built from the media server host,
					// together with an article id and a title as Bundle extras.
					bundle.putString("contentUri", "http://"+ Hollyphone.getMEDIASERVERIP() + "/tmp/default/phonekm/20413/20413_wap.html"); 
					bundle.putString("articleId", "20413"); 
					bundle.putString("title", "会员专区"); 
					in.putExtras(bundle);
					startActivity(in);
					break;
				case ITEM_MORE:
					break;
				default:
					break;
				}
			}
		});

	}
	
}
