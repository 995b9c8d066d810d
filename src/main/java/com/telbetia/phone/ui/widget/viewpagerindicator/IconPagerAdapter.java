package com.telbetia.phone.ui.widget.viewpagerindicator;

/**
 * 扩展 PagerAdapter 增加图片功能
 *
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
