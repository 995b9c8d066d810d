package com.telbetia.phone.ui.widget.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingMenu 基类
 *
 */
public interface SlidingActivityBase { 
	
    /**
     * 设置窗口 View .
     */
    public void setBehindContentView(int id);

   /**
     * 设置窗口 View
     */
    public void setBehindContentView(View v);


    /**
     * 设置窗口 View
     */
    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    /**
     * 获取左侧 SlidingMenu
     */
    public SlidingMenu getSlidingMenu();

    /**
     * 切换左侧 SlidingMenu
     */
    public void toggle();

    /**
     * 显示内容
     */
    public void showContent();

    /**
     * 显示左侧 SlidingMenu
     */
    public void showMenu();

    /**
     * 显示右侧 SlidingMenu
     */
    public void showSecondaryMenu();
    
    /**
     * 设置 ActionBar 是否随菜单滑动
     * @param enable
     */
    public void setSlidingActionBarEnabled(boolean enable); 

}
