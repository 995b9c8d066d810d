package com.telbetia.phone.ui.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 控制项目通过索引接口
 */
public interface WheelViewAdapter {

	/**
	 * 获取项数一定
	 * @return 总项数
	 */
	public int getItemsCount();

	/**
	 * 获取项目通过索引
	 * 
	 * @param index
	 *            项索引
	 * @param convertView
	 *            先前值项目视图
	 * @param parent
	 *            父视图
	 * @return 项目视图
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 获取空视图项视图
	 * 
	 * @param convertView
	 *            先前值项目视图
	 * @param parent
	 *            父视图
	 * @return 空项视图
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册一个视图数据设置观察者（DataSetObserver）,该（DataSetObserver）观察者在 视图数据改变或者借口变化的时候被激活（notify）。
	 * 
	 * @param observer
	 *            要获取通知的注册数据集观察器（DataSetObserver）
	 * @see #unregisterDataSetObserver(DataSetObserver)
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 注销一个之前注册的视图数据设置观察者（DataSetObserver）。
	 * 
	 * @param observer
	 *            被注销的数据集观察器（DataSetObserver）
	 * @see #registerDataSetObserver(DataSetObserver)
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
