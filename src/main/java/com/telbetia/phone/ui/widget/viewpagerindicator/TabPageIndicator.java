/*
 * Shows a horizontally scrolling row of TextView tabs, one per page of a bound ViewPager, and
 * keeps the highlighted tab in step with the pager. setViewPager registers this view as the
 * pager's page-change listener and calls notifyDataSetChanged, which rebuilds the tabs from the
 * adapter and reselects the stored index. Page selections from the pager then reach selectTab
 * through onPageSelected, and every page event is passed on to the optional listener.
 * mSelectedTabIndex is shared by setCurrentItem, onPageSelected and onDraw, and setCurrentItem
 * throws unless setViewPager came first.
 */
package com.telbetia.phone.ui.widget.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per ViewPager page, titled by the adapter's getPageTitle (and iconed when the
 * adapter is an IconPagerAdapter). Tapping a tab turns to its page; the selected tab is
 * highlighted and underlined, and scrolled into view when the row is wider than the screen.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * ARGB colors; COLOR_SELECTED is used both for the selected tab's text and for the underline.
     */
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    /**
     * The only child of the scroll view; tabs are added in page order, so a tab's child index is
     * its page index.
     */
    private final LinearLayout mTabLayout;
    private final Paint mUnderlinePaint = new Paint();
    /**
     * Underline thickness of 3dp in px, e.g. density 2.0 gives 6px.
     */
    private final int mUnderlineHeight;
    private ViewPager mViewPager;
    /**
     * Optional; gets each page event after this view has handled it.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Tab underlined by onDraw; it is range-checked there because it can be set before any tabs
     * exist.
     */
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // indexOfChild gives the page index, or -1 for a view not in the row, which is
            // ignored.
            int index = mTabLayout.indexOfChild(view);
            if (index >= 0 && mViewPager != null) {
                mViewPager.setCurrentItem(index);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the tab row to at least the scroll view's width, so weighted tabs fill it when
        // they fit.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mUnderlinePaint.setColor(COLOR_SELECTED);
        mUnderlineHeight = (int) (3 * getResources().getDisplayMetrics().density);
        // A scroll view is a ViewGroup and skips onDraw by default; the underline needs onDraw.
        setWillNotDraw(false);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so this listener is not registered twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding selects the stored index first; initialPosition then overrides it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // Stored before the pager is moved, so onDraw and a later rebuild use the new index.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    @Override
    public void notifyDataSetChanged() {
        // Cleared even when unbound, so an unbound indicator shows no tabs.
        mTabLayout.removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
            // A null title becomes an empty string because addTab calls toString on the text.
            addTab(title == null ? "" : title, iconResId);
        }
        // Keeps the selection inside the new page count, e.g. index 4 with 3 pages becomes 2, and
        // with 0 pages it becomes 0.
        if (mSelectedTabIndex >= count) {
            mSelectedTabIndex = Math.max(0, count - 1);
        }
        // With no pages nothing is selected, since setCurrentItem would move an empty pager.
        if (count > 0) {
            setCurrentItem(mSelectedTabIndex);
        }
        requestLayout();
    }

    private void addTab(CharSequence text, int iconResId) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        TextView tab = new TextView(context);
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The first matching state set wins, so selected tabs take COLOR_SELECTED and all others
        // the empty default set's COLOR_NORMAL.
        tab.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                new int[] { COLOR_SELECTED, COLOR_NORMAL }));
        int pad = (int) (10 * density);
        tab.setPadding(pad, pad, pad, pad);
        if (iconResId != 0) {
            // The icon is drawn above the text.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        tab.setFocusable(true);
        tab.setOnClickListener(mTabClickListener);
        // Tabs share the row equally; a row too wide for the screen scrolls.
        tab.setMinWidth((int) tab.getPaint().measureText(text.toString()) + 2 * pad);
        // Width 0 with weight 1 splits the row equally; the minimum width set above keeps text
        // unclipped, e.g. 60px text and 20px padding gives 100px.
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    private void selectTab(int index) {
        int count = mTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            // The selected state drives the text color list set in addTab.
            mTabLayout.getChildAt(i).setSelected(i == index);
        }
        if (index >= 0 && index < count) {
            final View tab = mTabLayout.getChildAt(index);
            // Posted so the scroll uses positions from a finished layout, e.g. after a rebuild.
            // The target centers the tab: left 300, width 100, view width 400 gives 300 - 150 =
            // 150.
            post(new Runnable() {
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
        // Redraws so the underline moves to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSelectedTabIndex < 0 || mSelectedTabIndex >= mTabLayout.getChildCount()) {
            return;
        }
        View tab = mTabLayout.getChildAt(mSelectedTabIndex);
        // The underline sits on the bottom edge of the content area and spans the tab from its
        // left to its right.
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(tab.getLeft(), bottom - mUnderlineHeight, tab.getRight(), bottom, mUnderlinePaint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the selection in step when the user swipes the pager.
        mSelectedTabIndex = position;
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
