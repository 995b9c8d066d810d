package com.telbetia.phone.ui.widget.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A content view that slides aside to uncover a menu behind it: the menu on the left, an optional
 * secondary menu on the right. The menus take BEHIND_RATIO of the width; tapping the uncovered
 * content slides it back. See SlidingActivityBase for the activity side.
 */
public class SlidingMenu extends FrameLayout {

    /** Share of the width a menu takes when shown. */
    private static final float BEHIND_RATIO = 0.8f;
    private static final int ANIM_DURATION = 250;

    private static final int SHOWING_CONTENT = 0;
    private static final int SHOWING_MENU = 1;
    private static final int SHOWING_SECONDARY = 2;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mSecondaryFrame;
    private final FrameLayout mContentFrame;
    private int mShowing = SHOWING_CONTENT;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuFrame = new FrameLayout(context);
        mSecondaryFrame = new FrameLayout(context);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
        addView(mSecondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenuFrame.setVisibility(View.INVISIBLE);
        mSecondaryFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the view that covers the menus.
     */
    public void setContent(View view) {
        mContentFrame.removeAllViews();
        mContentFrame.addView(view);
    }

    /**
     * Sets the left menu.
     */
    public void setMenu(View view) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(view);
    }

    /**
     * Sets the right menu.
     */
    public void setSecondaryMenu(View view) {
        mSecondaryFrame.removeAllViews();
        mSecondaryFrame.addView(view);
    }

    /**
     * Whether a menu is uncovered.
     */
    public boolean isMenuShowing() {
        return mShowing != SHOWING_CONTENT;
    }

    /**
     * Shows the left menu, or the content when a menu is showing.
     */
    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Slides the content back over the menus.
     */
    public void showContent() {
        mShowing = SHOWING_CONTENT;
        slideTo(0);
    }

    /**
     * Uncovers the left menu.
     */
    public void showMenu() {
        mShowing = SHOWING_MENU;
        mMenuFrame.setVisibility(View.VISIBLE);
        mSecondaryFrame.setVisibility(View.INVISIBLE);
        slideTo(getBehindWidth());
    }

    /**
     * Uncovers the right menu (when one is set; otherwise the left one).
     */
    public void showSecondaryMenu() {
        if (mSecondaryFrame.getChildCount() == 0) {
            showMenu();
            return;
        }
        mShowing = SHOWING_SECONDARY;
        mSecondaryFrame.setVisibility(View.VISIBLE);
        mMenuFrame.setVisibility(View.INVISIBLE);
        slideTo(-getBehindWidth());
    }

    private int getBehindWidth() {
        return (int) (getWidth() * BEHIND_RATIO);
    }

    private void slideTo(float x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mContentFrame.getTranslationX(), x);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mContentFrame.setTranslationX(value);
                if (value == 0 && mShowing == SHOWING_CONTENT) {
                    mMenuFrame.setVisibility(View.INVISIBLE);
                    mSecondaryFrame.setVisibility(View.INVISIBLE);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int behind = (int) (MeasureSpec.getSize(widthMeasureSpec) * BEHIND_RATIO);
        mMenuFrame.getLayoutParams().width = behind;
        mSecondaryFrame.getLayoutParams().width = behind;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps an open menu open at the new width.
        if (mShowing == SHOWING_MENU) {
            mContentFrame.setTranslationX(getBehindWidth());
        } else if (mShowing == SHOWING_SECONDARY) {
            mContentFrame.setTranslationX(-getBehindWidth());
        }
    }

    /** While a menu shows, a touch on the uncovered content belongs to this view (to close it). */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return isMenuShowing() && isOnContent(e.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isMenuShowing()) {
            return super.onTouchEvent(e);
        }
        if (e.getActionMasked() == MotionEvent.ACTION_UP && isOnContent(e.getX())) {
            showContent();
        }
        return true;
    }

    private boolean isOnContent(float x) {
        float left = mContentFrame.getLeft() + mContentFrame.getTranslationX();
        return x >= left && x < left + mContentFrame.getWidth();
    }
}
