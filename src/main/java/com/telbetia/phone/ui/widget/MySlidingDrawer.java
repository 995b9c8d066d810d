package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer whose handle may hold other controls: only the view set by setHandleId starts
 * a drag, and touches on the views set by setTouchableIds go to those views (e.g. a button on
 * the handle bar).
 */
@SuppressWarnings("deprecation")
public class MySlidingDrawer extends SlidingDrawer {

    private int mHandleId = 0;
    private int[] mTouchableIds = null;
    /** True while the current gesture belongs to a child and is not watched by the drawer. */
    private boolean mPassThrough = false;
    private final Rect mRect = new Rect();

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the view (inside the handle) that drags and taps the drawer; 0 means the whole handle.
     */
    public void setHandleId(int handleId) {
        mHandleId = handleId;
    }

    /**
     * Sets the views on the handle that keep their own touches.
     */
    public void setTouchableIds(int[] touchableIds) {
        mTouchableIds = touchableIds;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            mPassThrough = false;
            if (mTouchableIds != null) {
                for (int id : mTouchableIds) {
                    if (isInView(findViewById(id), x, y)) {
                        mPassThrough = true;
                        break;
                    }
                }
            }
            if (!mPassThrough && mHandleId != 0) {
                View handle = findViewById(mHandleId);
                if (handle != null && !isInView(handle, x, y)) {
                    mPassThrough = true;
                }
            }
        }
        if (mPassThrough) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mPassThrough = false;
            }
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /** Whether (x, y), in this drawer's coordinates, falls on the shown view v. */
    private boolean isInView(View v, int x, int y) {
        if (v == null || v == this || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        mRect.set(0, 0, v.getWidth(), v.getHeight());
        offsetDescendantRectToMyCoords(v, mRect);
        return mRect.contains(x, y);
    }
}
