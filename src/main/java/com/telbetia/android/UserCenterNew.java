/*
 * Builds a user-center screen: a welcome title from the stored user number and three swipeable
 * tabs driven by a ViewPager with a TabPageIndicator. onCreate binds the adapter to the pager and
 * the pager to the indicator. It then passes the adapter matching lists of tab labels and fragment
 * names and refreshes both views. Back opens an exit dialog.
 */
package com.telbetia.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telbetia.android.adapter.BasePageAdapter;
import com.telbetia.android.resource.TabCategorys;
import com.telbetia.phone.ui.base.BaseFragmentActivity;
import com.telbetia.phone.ui.widget.slidingmenu.SlidingMenu;
import com.telbetia.phone.ui.widget.viewpagerindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserCenterNew extends BaseFragmentActivity {
	private SlidingMenu sm;
	private SimpleAdapter lvAdapter;
	private ListView lvSMenu;

	BasePageAdapter mBasePageAdapter;
	private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
	/**
	 * Does not call super, so back shows the exit dialog instead of closing this activity.
	 */
	@Override
	public void onBackPressed() {
		ExitDialog dialog = new ExitDialog(getParent());
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_main1);
		TextView tvTitle = (TextView) this.findViewById(R.id.title);
		SharedPreferences settings = getSharedPreferences(
				Login.LOGIN_INFO, 0);
		// A missing UserNo gives an empty string, so the title shows no number.
		String userNo = settings.getString("UserNo", "");
		tvTitle.setText("尊敬的"+userNo+"用户，欢迎您！");

		
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mBasePageAdapter = new BasePageAdapter(this);  
        
        // With three pages, a limit of 3 keeps all of them alive while any one is shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mBasePageAdapter);
        mIndicator.setViewPager(mViewPager);
        
        List<TabCategorys> tabs=new ArrayList<TabCategorys>();
        TabCategorys cate1=new TabCategorys();
        TabCategorys cate2=new TabCategorys();
        TabCategorys cate3=new TabCategorys();

        cate1.setName("我的消费");
        cate2.setName("我的预约");
        cate3.setName("我的报修");

        tabs.add(cate1);
        tabs.add(cate2);
        tabs.add(cate3);
        
    	// These names must match the tabs above in order and length; add to both lists when adding
    	// a tab.
    	List<String> lists = new ArrayList<String>();
		lists.add("MyCostFragment");
		lists.add("MyOrderFragment");
		lists.add("MyRepairFragment");
		
		 mBasePageAdapter.addFragment(tabs,lists);
		 // Both views are refreshed after the pages are added, because the indicator was bound
		 // while the adapter was still empty.
		 mBasePageAdapter.notifyDataSetChanged();
		 mIndicator.notifyDataSetChanged();
         mIndicator.setOnPageChangeListener(new MyPageChangeListener());  
         
	}


	 /**
	  * All callbacks are empty, so registering this listener adds no behaviour on page change.
	  */
	 class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
	        public void onPageScrollStateChanged(int arg0) {  
	        }  
	  
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	        }  
	  
	        public void onPageSelected(int arg0) {  
	        }  
	 }  
	 
	 
		protected void onResume() {
			super.onResume();
			MobclickAgent.onResume(this);
		}

		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
