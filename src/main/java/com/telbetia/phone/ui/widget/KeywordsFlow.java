package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A cloud of keywords: each fed keyword becomes a clickable TextView placed at a random spot,
 * in its own row, and flies in with an animation while the previous ones fly out.
 */
public class KeywordsFlow extends FrameLayout {

    /** New keywords come in from outside and shrink into place; old ones fly off towards the center. */
    public static final int ANIMATION_IN = 1;
    /** New keywords grow out of the center; old ones fly off outwards. */
    public static final int ANIMATION_OUT = 2;
    /** At most this many keywords are shown at once. */
    public static final int MAX = 10;

    private static final int TEXT_SIZE_MIN = 14;
    private static final int TEXT_SIZE_MAX = 22;
    private static final int[] COLORS = {
            0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFF6D4C41
    };

    /** Tag of keyword views that are on their way out. */
    private static final Object LEAVING = new Object();

    private final Random mRandom = new Random();
    private final List<String> mKeywords = new ArrayList<String>(MAX);
    private long mDuration = 800L;
    private long mLastStartAnimationTime = 0;
    private OnClickListener mItemClickListener;
    private boolean mWaitingForLayout = false;

    public KeywordsFlow(Context context) {
        super(context);
    }

    public KeywordsFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets how long the fly-in/fly-out animation lasts, in milliseconds.
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * Sets the listener called with the keyword's TextView when a keyword is tapped.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Queues a keyword for the next go2Show; returns false once MAX are queued.
     */
    public boolean feedKeyword(String keyword) {
        if (mKeywords.size() >= MAX || keyword == null) {
            return false;
        }
        return mKeywords.add(keyword);
    }

    /**
     * Clears the queued keywords.
     */
    public void rubKeywords() {
        mKeywords.clear();
    }

    /**
     * Replaces the shown keywords with the queued ones, animated as animType (ANIMATION_IN or
     * ANIMATION_OUT). Returns false while the previous animation is still running.
     */
    public boolean go2Show(int animType) {
        long now = System.currentTimeMillis();
        if (now - mLastStartAnimationTime < mDuration) {
            return false;
        }
        mLastStartAnimationTime = now;
        final int type = animType;
        if (getWidth() == 0 || getHeight() == 0) {
            // Not laid out yet: show once the size is known.
            if (!mWaitingForLayout) {
                mWaitingForLayout = true;
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    public void onGlobalLayout() {
                        if (getWidth() == 0 || getHeight() == 0) {
                            return;
                        }
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mWaitingForLayout = false;
                        show(type);
                    }
                });
            }
            return true;
        }
        show(type);
        return true;
    }

    private void show(int animType) {
        hideOld(animType);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int count = mKeywords.size();
        if (count == 0 || width <= 0 || height <= 0) {
            return;
        }
        List<String> words = new ArrayList<String>(mKeywords);
        Collections.shuffle(words, mRandom);
        int rowHeight = height / count;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        Paint paint = new Paint();
        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(words.get(i));
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLORS[mRandom.nextInt(COLORS.length)]);
            int size = TEXT_SIZE_MIN + mRandom.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            tv.setOnClickListener(mItemClickListener);

            paint.setTextSize(tv.getTextSize());
            int textWidth = Math.min(width, (int) Math.ceil(paint.measureText(words.get(i))));
            Paint.FontMetrics fm = paint.getFontMetrics();
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
            int left = getPaddingLeft() + (width > textWidth ? mRandom.nextInt(width - textWidth + 1) : 0);
            int top = getPaddingTop() + i * rowHeight
                    + (rowHeight > textHeight ? mRandom.nextInt(rowHeight - textHeight + 1) : 0);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.leftMargin = left;
            lp.topMargin = top;
            addView(tv, lp);

            float fromX = centerX - (left + textWidth / 2f);
            float fromY = centerY - (top + textHeight / 2f);
            tv.startAnimation(animType == ANIMATION_OUT
                    ? buildAnimation(fromX, fromY, 0, 0, 0f, 1f, 0f, 1f)
                    : buildAnimation(-fromX, -fromY, 0, 0, 2f, 1f, 0f, 1f));
        }
    }

    /** Animates the currently shown keywords away and removes them when done. */
    private void hideOld(int animType) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if (child.getTag() == LEAVING) {
                // Still there from an earlier round whose animation end never came.
                child.clearAnimation();
                removeViewAt(i);
                continue;
            }
            child.setTag(LEAVING);
            float toX = centerX - (child.getLeft() + child.getWidth() / 2f);
            float toY = centerY - (child.getTop() + child.getHeight() / 2f);
            Animation anim = animType == ANIMATION_OUT
                    ? buildAnimation(0, 0, -toX, -toY, 1f, 2f, 1f, 0f)
                    : buildAnimation(0, 0, toX, toY, 1f, 0f, 1f, 0f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    post(new Runnable() {
                        public void run() {
                            removeView(child);
                        }
                    });
                }
            });
            child.setOnClickListener(null);
            child.setClickable(false);
            child.startAnimation(anim);
        }
    }

    private Animation buildAnimation(float fromX, float fromY, float toX, float toY,
            float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new TranslateAnimation(fromX, toX, fromY, toY));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.setInterpolator(new DecelerateInterpolator());
        set.setDuration(mDuration);
        set.setFillAfter(true);
        return set;
    }
}
