package com.telbetia.phone.ui.widget.wheel;

/**
 * Numeric Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * 获取项数一定
	 * 
	 * @return 总项数
	 */
	public int getItemsCount();

	/**
	 * 获取项目通过索引
	 * 
	 * @param index
	 *            项索引
	 * @return 项值，或如果指数的项目不存在null
	 */
	public String getItem(int index);

	/**
	 * 获得最大长度值 如指数的项目不能大过此长度
	 * 
	 * @return 预期的最大长度
	 */
	public int getMaximumLength();
}
