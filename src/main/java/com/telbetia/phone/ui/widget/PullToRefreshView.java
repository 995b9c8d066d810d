/*
 * Wraps a scrolling child under a header that stays hidden above it through a negative top margin
 * equal to the header's measured height. Touches are intercepted only when a downward move passes
 * the touch slop while the child is at its top. onTouchEvent then shifts the header margin by half
 * the finger movement and switches between the pull and release states, depending on whether the
 * margin has reached zero. Releasing in the release state enters the refreshing state, slides the
 * header fully into view and notifies the listener. While refreshing, every touch is swallowed
 * until the owner calls onHeaderRefreshComplete or onHeaderNoPull. setState keeps the header's
 * label, arrow and spinner in step with the state.
 */
package com.telbetia.phone.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A vertical layout around one scrolling child (a list or a ScrollView). Pulling the child down
 * while it is at its top reveals a header; releasing it far enough starts a refresh and calls the
 * OnHeaderRefreshListener, and the owner ends it with onHeaderRefreshComplete or onHeaderNoPull.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * STATE_REFRESHING ends only through an outside call; the other states follow the touch.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header follows the finger at this fraction of the drag. */
    private static final float DRAG_RATIO = 0.5f;
    private static final int ANIM_DURATION = 250;

    /**
     * Labels for the pull, release and refreshing states; the idle state shows the pull label
     * again.
     */
    private static final String TEXT_PULL = "下拉可以刷新";
    private static final String TEXT_RELEASE = "松开即可刷新";
    private static final String TEXT_REFRESHING = "正在加载...";

    private View mHeaderView;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    /**
     * Measured once when the header is built. Fully hidden is a top margin of minus this value,
     * and fully shown is zero.
     */
    private int mHeaderHeight;

    /**
     * The scrolling child the pull applies to; it sits at index 1 because the header takes index
     * 0.
     */
    private View mContentView;
    private int mState = STATE_IDLE;
    private final int mTouchSlop;
    /**
     * Y of the down event, used for the slop check in onInterceptTouchEvent.
     */
    private float mDownY;
    /**
     * Y of the previous move, so that each move adds only its own step to the margin.
     */
    private float mLastY;
    /**
     * The running header slide, kept so that a new slide or a new drag can cancel it.
     */
    private ValueAnimator mAnimator;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is added in the constructor, before any inflated children, so it ends up at
        // index 0.
        addHeaderView();
    }

    /**
     * Sets the listener called when a pull on the header is released far enough.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    /**
     * Ends a refresh after new content was loaded: hides the header.
     */
    public void onHeaderRefreshComplete() {
        // The state is set first so that the label and arrow are reset before the slide starts.
        setState(STATE_IDLE);
        animateHeaderTo(-mHeaderHeight);
    }

    /**
     * Ends a refresh that brought nothing more: hides the header the same way.
     */
    public void onHeaderNoPull() {
        onHeaderRefreshComplete();
    }

    private void addHeaderView() {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        // Padding and icon sizes are given in dp and converted to pixels.
        int pad = (int) (10 * density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);

        int iconSize = (int) (24 * density);
        mHeaderArrow = new ImageView(context);
        mHeaderArrow.setImageResource(android.R.drawable.arrow_down_float);
        header.addView(mHeaderArrow, new LayoutParams(iconSize, iconSize));
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        header.addView(mHeaderProgress, new LayoutParams(iconSize, iconSize));
        mHeaderText = new TextView(context);
        mHeaderText.setText(TEXT_PULL);
        mHeaderText.setTextColor(0xFF666666);
        mHeaderText.setPadding(pad, 0, 0, 0);
        header.addView(mHeaderText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measured without limits so its natural height is known before the first layout; the
        // margin below depends on it.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = header.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A margin of minus the full height puts the header just above the visible area.
        lp.topMargin = -mHeaderHeight;
        mHeaderView = header;
        addView(header, 0, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After inflation the XML child sits at index 1, behind the header; any further children
        // are not used.
        if (getChildCount() > 1) {
            mContentView = getChildAt(1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Picks up a content view added in code after inflation, which onFinishInflate does not
        // see.
        if (mContentView == null && getChildCount() > 1) {
            mContentView = getChildAt(1);
        }
        // While refreshing, or when there is nothing to pull, every touch goes to the child
        // unchanged.
        if (mState == STATE_REFRESHING || mContentView == null) {
            return false;
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // The down event is only recorded, never intercepted, so taps and scrolls still reach
            // the child.
            mDownY = e.getY();
            mLastY = mDownY;
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = e.getY() - mDownY;
            // The gesture is taken only by a downward move past the slop while the child is at its
            // top. Resetting mLastY makes the header move from this point on, not from the down
            // point.
            if (dy > mTouchSlop && isContentAtTop()) {
                mLastY = e.getY();
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch is consumed during a refresh, so the header cannot be dragged.
        if (mState == STATE_REFRESHING) {
            return true;
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = e.getY();
            mLastY = mDownY;
            // Claims a down that reaches this view directly only when a pull is possible there.
            return mContentView != null && isContentAtTop();
        case MotionEvent.ACTION_MOVE:
            // A drag takes over from a running slide, so the two never both set the margin.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            float y = e.getY();
            // A 40 px move down adds 20 px to the margin, and moving up subtracts the same way.
            // The floor keeps the header from going past fully hidden.
            int margin = getHeaderTopMargin() + (int) ((y - mLastY) * DRAG_RATIO);
            mLastY = y;
            setHeaderTopMargin(Math.max(-mHeaderHeight, margin));
            // A margin of zero means the header is fully visible; that is the threshold for
            // release-to-refresh.
            setState(getHeaderTopMargin() >= 0 ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A cancel is handled like an up, so a cancelled gesture past the threshold also
            // starts a refresh.
            if (mState == STATE_RELEASE_TO_REFRESH) {
                setState(STATE_REFRESHING);
                // The state is set before the listener is called, so a listener that completes at
                // once still finds a refresh to end.
                animateHeaderTo(0);
                if (mOnHeaderRefreshListener != null) {
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                }
            } else {
                setState(STATE_IDLE);
                // Released short of the threshold: back to idle, with the header sliding out of
                // view.
                animateHeaderTo(-mHeaderHeight);
            }
            return true;
        default:
            // Other actions are consumed without effect.
            return true;
        }
    }

    /** Whether the child shows its first row (or top) in full, so a pull should move the header. */
    private boolean isContentAtTop() {
        if (mContentView instanceof AdapterView<?>) {
            AdapterView<?> list = (AdapterView<?>) mContentView;
            // An empty list, or one with no rows laid out yet, counts as being at its top.
            if (list.getCount() == 0 || list.getChildCount() == 0) {
                return true;
            }
            // The first visible row must be the first item and must not be scrolled under the top
            // padding.
            return list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        if (mContentView instanceof ScrollView) {
            // For a ScrollView only the scroll offset matters.
            return mContentView.getScrollY() <= 0;
        }
        // Any other child reports for itself whether it can still scroll up.
        return !mContentView.canScrollVertically(-1);
    }

    private void setState(int state) {
        // Repeated calls with the same state return here, so the arrow animation is not restarted
        // on every move.
        if (state == mState) {
            return;
        }
        int old = mState;
        mState = state;
        switch (state) {
        case STATE_PULL_TO_REFRESH:
            mHeaderText.setText(TEXT_PULL);
            // The arrow turns back only when coming down from the release state; coming from idle
            // it already points down.
            if (old == STATE_RELEASE_TO_REFRESH) {
                rotateArrow(180, 0);
            }
            break;
        case STATE_RELEASE_TO_REFRESH:
            mHeaderText.setText(TEXT_RELEASE);
            // Flips the arrow when the pull crosses the threshold.
            rotateArrow(0, 180);
            break;
        case STATE_REFRESHING:
            mHeaderText.setText(TEXT_REFRESHING);
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.GONE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            break;
        // The idle case shows the arrow again and hides the spinner, undoing the refreshing
        // layout.
        default:
            mHeaderText.setText(TEXT_PULL);
            mHeaderArrow.clearAnimation();
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            break;
        }
    }

    private void rotateArrow(float from, float to) {
        RotateAnimation anim = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(ANIM_DURATION);
        // Fill-after keeps the arrow at its end angle once the rotation has finished.
        anim.setFillAfter(true);
        mHeaderArrow.startAnimation(anim);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int margin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = margin;
        // Setting the params again triggers a layout, so the header and the content below it move
        // to the new margin.
        mHeaderView.setLayoutParams(lp);
    }

    private void animateHeaderTo(int margin) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current margin, so a slide that is interrupted midway carries on without
        // a jump.
        mAnimator = ValueAnimator.ofInt(getHeaderTopMargin(), margin);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the margin, which lays out the header and content again.
                setHeaderTopMargin((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Called when the header was pulled and released far enough.
     */
    public interface OnHeaderRefreshListener {
        /**
         * Called from the touch handling as the header starts sliding into view; the refresh lasts
         * until the owner ends it.
         */
        void onHeaderRefresh(PullToRefreshView view);
    }
}
