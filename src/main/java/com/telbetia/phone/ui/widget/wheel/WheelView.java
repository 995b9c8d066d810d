/*
 * Draws a vertical wheel of adapter items with the current item centered in a tinted band and
 * fading shadows above and below. Only a window of item views around currentItem is built, into a
 * LinearLayout that is never attached as a child; onMeasure, onLayout and onDraw rebuild and lay
 * it out, and onDraw translates it so the current item sits at the center, shifted by
 * scrollingOffset. Drags call doScroll directly, flings drive a Scroller whose frames the
 * animation runnable turns into doScroll calls, and justify scrolls any leftover offset back to
 * zero before ending the turn. currentItem and scrollingOffset are the state that each of these
 * paths updates.
 */
package com.telbetia.phone.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.telbetia.phone.ui.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件: a vertical wheel of adapter items with the current item in the middle band.
 * Dragging or flinging turns it (notifying OnWheelChangedListener on each item change and
 * OnWheelScrollListener at the start and end of a turn); it always settles on a whole item.
 * Tapping an item notifies OnWheelClickedListener.
 */
public class WheelView extends View {

    /** Items shown at once (the current one in the middle). */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length of the settling scroll in ms.
     */
    private static final int JUSTIFY_DURATION = 300;

    /**
     * ARGB colors of the band fill and its two edge lines.
     */
    private static final int CENTER_COLOR = 0x22000000;
    private static final int CENTER_LINE_COLOR = 0x66000000;
    /**
     * Gradient from a nearly opaque color to the same color fully transparent, so the wheel fades
     * toward its edges.
     */
    private static final int[] SHADOW_COLORS = { 0xEEF0F0F0, 0x00F0F0F0 };

    /**
     * When this is null the item count is 0, and the item paths check the count before touching
     * the adapter.
     */
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** How far the items are moved down from where the current item is centered, in px. */
    private int scrollingOffset = 0;
    /**
     * True from startScrolling to finishScrolling, including the settling scroll; taps are ignored
     * meanwhile.
     */
    private boolean isScrollingPerformed = false;

    /** Holds the item views around the current item, [firstItem, firstItem + child count). */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the layout's first child, or -1 when no items are built.
     */
    private int firstItem = -1;
    /**
     * Forces buildItems to rebuild even when the window has not moved; set after an adapter or
     * data change.
     */
    private boolean itemsDirty = true;
    /**
     * Views taken out of itemsLayout, passed back to the adapter as convertView when items are
     * rebuilt.
     */
    private final List<View> recycledItems = new LinkedList<View>();

    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Last scroller Y seen by the animation; the difference between frames becomes the scroll
     * delta.
     */
    private int lastScrollY;

    private final Paint centerPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow;
    private final GradientDrawable bottomShadow;

    /**
     * Each of these lists is iterated over a copy, so a listener may add listeners during its
     * callback.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Both change and invalidation reset the offset and rebuild the items.
            invalidateWheel();
        }

        @Override
        public void onInvalidated() {
            invalidateWheel();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Without this, a finger held still and then dragged would be taken as a long press and
        // deliver no onScroll calls.
        gestureDetector.setIsLongpressEnabled(false);
        // The interpolator shapes the settling scroll started by justify.
        scroller = new Scroller(context, new DecelerateInterpolator());
        centerPaint.setColor(CENTER_COLOR);
        linePaint.setColor(CENTER_LINE_COLOR);
        // Lines are one density-independent pixel thick, never thinner than 1px.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
    }

    /**
     * Sets the adapter giving the item views.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // Moves the observer, so changes in the old adapter no longer reach this wheel.
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Views of the old adapter are not handed to the new one.
        itemsLayout.removeAllViews();
        recycledItems.clear();
        // With firstItem at -1, getCurrentItemView returns null until the next build.
        firstItem = -1;
        invalidateWheel();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item at once; listeners hear of the change. Out-of-range indexes
     * are ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // Out-of-range and empty cases return with no listener call.
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        // Stops a running fling and clears the offset so the new item is drawn exactly centered.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        updateCurrentItem(index);
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void updateCurrentItem(int index) {
        // Setting the same index notifies no one.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /** Drops the built item views, e.g. after the adapter or its data changed. */
    private void invalidateWheel() {
        // Clamps currentItem into the new count without notifying listeners, e.g. 3 items with
        // current 7 gives 2, and no items gives 0.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        itemsDirty = true;
        requestLayout();
        invalidate();
    }

    /** Builds the item views from the current item minus half the window to plus half. */
    private void buildItems() {
        int count = getItemsCount();
        // half = 5 / 2 + 1 = 3, so up to 7 views are built, one more on each side than the visible
        // two, so items sliding in are already there. For current 0 of 10 items, first is 0 and
        // last is 3.
        int half = VISIBLE_ITEMS / 2 + 1;
        int first = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        // Rebuilds only when the window moved, the data changed or the child count differs.
        if (!itemsDirty && first == firstItem && last - first + 1 == itemsLayout.getChildCount()) {
            return;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            recycledItems.add(itemsLayout.getChildAt(i));
        }
        itemsLayout.removeAllViews();
        for (int i = first; i <= last; i++) {
            // Reuses a recycled view when there is one; otherwise the adapter builds a new one.
            View convert = recycledItems.isEmpty() ? null : recycledItems.remove(0);
            View item = viewAdapter.getItem(i, convert, itemsLayout);
            // A blank placeholder keeps child i mapped to item firstItem + i.
            if (item == null) {
                item = new View(getContext());
            }
            // A view that still has a parent cannot be added, so it is detached first.
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            itemsLayout.addView(item);
        }
        firstItem = first;
        itemsDirty = false;
        // Before the first layout the width is 0; onLayout lays the items out then.
        if (getWidth() > 0) {
            layoutItems(getWidth() - getPaddingLeft() - getPaddingRight());
        }
    }

    private void layoutItems(int width) {
        // Exact width and unbounded height give each item its natural height; the layout sits at
        // (0, 0), and onDraw's translation places it.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
    }

    /** Height of one item, taken from the current item's view. */
    private int getItemHeight() {
        // The fallback is used when no items are built: the content height over 5, e.g. 250 gives
        // 50. The result is at least 1 because doScroll and onSingleTapUp divide by it.
        View current = getCurrentItemView();
        if (current != null && current.getMeasuredHeight() > 0) {
            return current.getMeasuredHeight();
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return contentHeight > 0 ? Math.max(1, contentHeight / VISIBLE_ITEMS) : 1;
    }

    private View getCurrentItemView() {
        // Converts the adapter index into a child index of the built window.
        int index = currentItem - firstItem;
        if (firstItem < 0 || index < 0 || index >= itemsLayout.getChildCount()) {
            return null;
        }
        return itemsLayout.getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        int itemHeight = 0;
        int width;
        if (getItemsCount() > 0) {
            buildItems();
            // Measures the window to find its widest item, within the offered width minus padding
            // unless the width is unspecified.
            itemsLayout.measure(widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - hPadding), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = itemsLayout.getMeasuredWidth() + hPadding;
            View current = getCurrentItemView();
            itemHeight = current != null ? current.getMeasuredHeight() : 0;
        } else {
            width = hPadding;
        }
        width = Math.max(width, getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        // Five item heights plus padding, e.g. 48px items and 20px padding give 260.
        int height = Math.max(itemHeight * VISIBLE_ITEMS + vPadding, getSuggestedMinimumHeight());
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getItemsCount() > 0) {
            buildItems();
            layoutItems(right - left - getPaddingLeft() - getPaddingRight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;

        if (getItemsCount() > 0) {
            buildItems();
            // Lays the items out again if the width changed since the last layout.
            if (itemsLayout.getWidth() != right - left) {
                layoutItems(right - left);
            }
            View current = getCurrentItemView();
            if (current != null) {
                // Shifts the layout so the current item's center lands on centerY, then down by
                // scrollingOffset, e.g. centerY 130, item top 144, height 48 and offset 10 give
                // 130 - 168 + 10 = -28.
                float dy = centerY - (current.getTop() + current.getHeight() / 2f) + scrollingOffset;
                canvas.save();
                // Clips to the content area so window items outside it do not paint over the
                // padding.
                canvas.clipRect(left, top, right, bottom);
                canvas.translate(left, dy);
                itemsLayout.draw(canvas);
                canvas.restore();
            }
        }

        // The middle band marks the current item; the edges fade out.
        int itemHeight = getItemHeight();
        float bandTop = centerY - itemHeight / 2f;
        float bandBottom = centerY + itemHeight / 2f;
        canvas.drawRect(left, bandTop, right, bandBottom, centerPaint);
        canvas.drawLine(left, bandTop, right, bandTop, linePaint);
        canvas.drawLine(left, bandBottom, right, bandBottom, linePaint);
        // Each shadow covers the gap between its edge and the band, e.g. band top 106 and content
        // top 10 give 96px.
        int shadowHeight = (int) Math.max(0, bandTop - top);
        topShadow.setBounds(left, top, right, top + shadowHeight);
        topShadow.draw(canvas);
        bottomShadow.setBounds(left, bottom - shadowHeight, right, bottom);
        bottomShadow.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled or empty, so touches are consumed here rather than
        // passed on.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Once the finger moves, the parent stops intercepting, so the wheel keeps the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A release with no fling running settles at once; a fling started by this release ends in
        // justify from the animation instead.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling where it is.
            scroller.forceFinished(true);
            // Drops the pending frame so the stopped fling does not resume.
            removeCallbacks(animation);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            startScrolling();
            // distanceY is the old y minus the new y, so a downward drag gives a positive delta
            // and moves the items down.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int itemHeight = getItemHeight();
            // Position of the wheel in px: grows towards later items.
            lastScrollY = currentItem * itemHeight - scrollingOffset;
            // The fling is bounded to 0..maxY, from the first to the last item.
            int maxY = (getItemsCount() - 1) * itemHeight;
            startScrolling();
            // Velocity is negated because a downward swipe moves toward earlier items, e.g.
            // current 3, item 50px and offset 10 start the fling at 140.
            scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, 0, maxY);
            postOnAnimation(animation);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap that ends a drag or comes during settling is not a click.
            if (isScrollingPerformed) {
                return false;
            }
            int itemHeight = getItemHeight();
            float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
            // Distance from the band center, less the offset, rounded to whole items, e.g. y 230,
            // center 130, offset 0 and 50px items give current + 2.
            float distance = e.getY() - centerY - scrollingOffset;
            int items = Math.round(distance / itemHeight);
            int index = currentItem + items;
            if (index >= 0 && index < getItemsCount()) {
                for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                    listener.onItemClicked(WheelView.this, index);
                }
            }
            return true;
        }
    };

    /** Steps the running fling or settling scroll, one frame at a time. */
    private final Runnable animation = new Runnable() {
        public void run() {
            // Advances the scroller to this frame's position.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // A rising position means later items, which move up, so the delta is old minus new
            // and negative.
            int delta = lastScrollY - y;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // When the scroller is done, justify either starts the settling scroll or ends the
            // turn.
            if (more && !scroller.isFinished()) {
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    /**
     * Moves the items down by delta px (up when negative), changing the current item each time
     * another item comes nearer to the middle. At the first and last item the wheel stops half an
     * item past the end.
     */
    private void doScroll(int delta) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int offset = scrollingOffset + delta;
        // Number of whole items the offset has passed, e.g. current 5, 50px items and offset 0
        // plus delta 30: round(0.6) = 1, so pos 4 and offset 30 - 50 = -20.
        int steps = Math.round((float) offset / itemHeight);
        int pos = currentItem - steps;
        // Past either end the item is pinned, e.g. current 0 with an offset of 80 keeps pos 0 and
        // steps 0.
        if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos > count - 1) {
            steps = currentItem - (count - 1);
            pos = count - 1;
        }
        offset -= steps * itemHeight;
        // At the ends the offset stops half an item out, so the 80 above becomes 25.
        if (pos == 0 && offset > itemHeight / 2) {
            offset = itemHeight / 2;
        } else if (pos == count - 1 && offset < -itemHeight / 2) {
            offset = -itemHeight / 2;
        }
        scrollingOffset = offset;
        // Listeners hear only when pos differs from the current item.
        updateCurrentItem(pos);
        invalidate();
    }

    /** Settles the wheel on the current item, then ends the turn. */
    private void justify() {
        if (scrollingOffset != 0) {
            // The settling scroll runs from 0 to scrollingOffset, and the animation's negated
            // deltas bring the offset back to 0, e.g. 20 is undone by -20 in total.
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, scrollingOffset, JUSTIFY_DURATION);
            postOnAnimation(animation);
            return;
        }
        // Reached with a zero offset, this ends the turn.
        finishScrolling();
    }

    private void startScrolling() {
        // Notifies only on the first call of a turn.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        // Redraws even when no turn was running.
        invalidate();
    }
}
