/*
 * Draws a circular ring whose start point is given as a clock position, inside a square sized as a
 * fraction of the space the parent offers. The constructor reads the ProgressCircleBar attributes:
 * start position, colour, width style, direction and inner icon. onMeasure then fixes a square
 * size, onLayout derives the stroke width from the laid-out width, and onDraw builds the arc oval
 * from both before drawing. Subclasses report whether they are loading and draw the non-loading
 * content; while loading, this class draws a full ring with the inner icon on top.
 */
package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telbetia.android.R;

public abstract class AbstractProgressCircle extends View {

    protected static final boolean DEBUG = true;
    private static final String TAG = AbstractProgressCircle.class.getSimpleName();

    // --------ratio of the width---------------
    private static float RAITON_OF_STRIKE_WIDTH = 0.18f;
    /**
     * Fractions of the parent's offered size, used while measuring wrap_content or match_parent;
     * the widthStyle attribute selects which one applies.
     */
    private static final float BIG_RAITON_OF_PARENT_WIDTH = 0.9f;
    private static final float NORMAL_RAITON_OF_PARENT_WIDTH = 0.8f;
    // --------power of the Text size ---------
    protected static float RAITON_OF_TEXT_SIZE = 0.3f;
    /**
     * Number of clock positions in a full turn, so a clock value c becomes c / 12 * 360 = c * 30
     * degrees when drawn.
     */
    protected static int FULL_ARC_VALUE = 12; // clockwise
    protected static int _360_ANGLE = 360;

    // --------------construCT #FLAG---------------------
    private final static int NORMA_STYLE = 0;
    private final static int BIG_STYLE = 1;

    /**
     * 一半宽度为开口处的角度,因此12点方向就是-3,3点方向就是 3(默认方向)
     */
    private static float CLOCKWISE_RELTIVE_HORIZONTAL_COORDINATE = -3;
    /**
     * 默认的顺时针slot,0代表正左右边,顺时针的slot可以为负数
     */
    private static float DEFAULT_CLOCKWISE_SLOT = 9;

    /**
     * One paint shared by the ring and by subclass bitmap drawing; each arc-drawing method resets
     * style, colour and stroke width before using it.
     */
    protected final Paint mPaint;
    /**
     * 绘制整个 圆背景shap的矩阵
     */
    protected Rect mRect = new Rect();
    /**
     * 绘制的圆位于mRect 的位置和大小
     */
    protected RectF mOval = new RectF();
    /**
     * 开始绘制的角度:因为从图(12方向为-3),因此要注意
     */
    protected float mStartArcAngle;

    // ---------attr color-----------------
    protected int mArcColor;
    /**
     * 圆环的width,系数和最终计算为rationWidth = RAITON_OF_STRIKE_WIDTH *mParentWidth;
     */
    protected float mArcStrokeWidth;
    /**
     * NORMAL_RAITON_OF_PARENT_WIDTH 或 BIG_RAITON_OF_PARENT_WIDTH, Normal:0.8
     */
    private float mRationOfParentWidth;
    /**
     * 是否顺时针绘制
     */
    private boolean mIsDrawClockwise;

    protected Drawable mInnerIcon;
    private int mInnerIconWidth;

    /**填充背景尺寸*/
    private int mOutterIconWidth;

    /**圆圈半径的内缩量,单位是dp*/
    private float mBaseCenterDownTranslate = 2;

    public AbstractProgressCircle(Context context) {
        this(context, null);
    }

    public AbstractProgressCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractProgressCircle(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // Converts the 2 dp inset to pixels, e.g. 4 px at density 2, before onDraw subtracts it
        // from the radius.
        mBaseCenterDownTranslate *= context.getResources()
            .getDisplayMetrics().density;

        // ---------init mPaint-----------------
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // 抖动：防止设备上的绘图质量下降
        mPaint.setDither(true);

        // ---------init attr-----------------
        initFromAttributeSet(attrs);

        // ---------if this circle have bitmap ,get the width-----------------
        if (getBackground() != null) {
            // A drawable with no intrinsic size reports -1, which onMeasure reads as no limit;
            // without a background the field stays 0, but onMeasure tests for the background
            // first.
            mOutterIconWidth = getBackground().getIntrinsicWidth();
        }
    }

    /**
     * Subclasses read the same styleable again for their own entries.
     */
    private void initFromAttributeSet(AttributeSet attrs) {
        TypedArray tArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.ProgressCircleBar, 0, 0);
        // The clock value is shifted by -3 so that 3 o'clock, which is Canvas's zero angle, maps
        // to 0. The default 9 becomes 6, i.e. 6 / 12 * 360 = 180 degrees, the left side; 12
        // becomes 9, i.e. 270 degrees, the top.
        mStartArcAngle = tArray.getFloat(R.styleable.ProgressCircleBar_start_angle, //
                DEFAULT_CLOCKWISE_SLOT)
                + CLOCKWISE_RELTIVE_HORIZONTAL_COORDINATE;
        // ---------select circle color
        mArcColor = tArray.getColor(R.styleable.ProgressCircleBar_circle_color, Color.WHITE);
        // ---------select if use big or normal style
        int mCurWidthStyle = tArray.getInt(R.styleable.ProgressCircleBar_widthStyle, NORMA_STYLE);
        // Any widthStyle other than 0 selects the big 0.9 ratio.
        if (mCurWidthStyle == NORMA_STYLE) {
            mRationOfParentWidth = NORMAL_RAITON_OF_PARENT_WIDTH;
        } else {
            mRationOfParentWidth = BIG_RAITON_OF_PARENT_WIDTH;
        }
        // The ring runs counter-clockwise unless the attribute says otherwise.
        mIsDrawClockwise = tArray.getBoolean(R.styleable.ProgressCircleBar_clockwise, false);

        mInnerIcon = tArray.getDrawable(R.styleable.ProgressCircleBar_progress_innerIcon);
        if (mInnerIcon != null) {
            mInnerIcon.setDither(true);
            mInnerIconWidth = mInnerIcon.getIntrinsicWidth();
        }

        // ---------end--------
        tArray.recycle();
    }

    /**
     * Canvas draws positive sweeps clockwise, so the sweep is negated when clockwise is false: 90
     * becomes -90 and the arc runs counter-clockwise from the start point.
     */
    public float correctAngleWithClockWise(float angle) {
        int sign = getSignAccordingClockWise();
        return sign * angle;
    }

    private int getSignAccordingClockWise() {
        return mIsDrawClockwise ? 1 : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // if usr change the width/height ;then use cumtom width ,or also use
        // the parent width
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        // Both branches below set equal width and height, so the view is always square, using its
        // smaller side.
        int adjustValue = getMinimumValue(measureWidth, measureHeight);
        // ensure the view is not larger than the background
        if(getBackground() != null && mOutterIconWidth != -1){
            int n = getMinimumValue(adjustValue, mOutterIconWidth );
            setMeasuredDimension(n, n);
        }else{
            setMeasuredDimension(adjustValue, adjustValue);
        }
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // redifine the value: the MATCH_PARENT = FILL_PARENT
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // UNSPECIFIED falls back to the suggested minimum, i.e. the larger of minWidth and the
            // background's minimum width.
            result = getSuggestedMinimumWidth();
        } else {
            ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
            // The ratio applies only to wrap_content or match_parent, and only while nothing has
            // been measured yet; later passes take the spec size unchanged. Example: match_parent
            // in a 500 px parent with the normal style gives 400 px on the first pass.
            if ((mLayoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT || mLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT)
                    && (getMeasuredWidth() == 0)) {
                result = (int) (specSize * mRationOfParentWidth);
            } else {
                result = specSize;
            }
        }
        return result;
    }

    /**
     * measure view height
     *
     * @param measureSpec
     * @return
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // redifine the value: the MATCH_PARENT = FILL_PARENT
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = getSuggestedMinimumHeight();
        } else {
            ViewGroup.LayoutParams mLayoutParams = getLayoutParams();
            if ((mLayoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || mLayoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT)
                    && (getMeasuredHeight() == 0)) {
                // Height is scaled by the same ratio as the width, so both sides shrink by one
                // factor.
                result = (int) (specSize * mRationOfParentWidth);
            } else {
                result = specSize;
            }
        }
        return result;
    }

    private int getMinimumValue(int value1, int value2) {
        int result = value1 >= value2 ? value2 : value1;
        return result;
    }

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        super.onLayout(isChanged, left, top, right, bottom);
        if (isChanged) {
            // Recomputed only when the bounds change. The value is 0.18 of the width, truncated to
            // whole pixels: a 400 px view gets a 72 px ring.
            mArcStrokeWidth = (int) (RAITON_OF_STRIKE_WIDTH * getWidth());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        // A stroke is centred on its path, so the radius is pulled in by half the stroke plus the
        // dp inset. Example: width 400, stroke 72 and inset 4 px give radius 160 and an oval from
        // 40 to 360. The width is used for both axes because onMeasure made the view square.
        float radios = center - (mArcStrokeWidth / 2.0f) - mBaseCenterDownTranslate;
        // bounds of the inner icon
        mRect.set(0, 0, getWidth() + 1, getHeight() + 1);
        // bounds of the arc
        mOval.set(center - radios, center - radios, center + radios, center + radios);

        // ---------draw the content-----------------
        if (isLoadingState()) {
            // The full ring is drawn before the icon so the icon sits on top of it.
            drawLoadingContent(canvas);
            drawInnerBitmap(canvas);
        } else {
            drawContent(canvas);
        }
    }

    protected void drawInnerBitmap(Canvas canvas) {
        if (mInnerIcon != null) {
            // The icon is stretched over the whole view, one pixel past the right and bottom
            // edges, rather than drawn at its intrinsic size.
            mInnerIcon.setBounds(mRect);
            mInnerIcon.draw(canvas);
        }
    }

    protected void drawLoadingContent(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mArcColor);
        mPaint.setStrokeWidth(mArcStrokeWidth);
        // Converts the clock-unit start to degrees; the sweep is a full turn, so direction makes
        // no difference here.
        canvas.drawArc(mOval, _360_ANGLE * (mStartArcAngle / FULL_ARC_VALUE), _360_ANGLE, false,
                mPaint);
    }

    /** is state to load */
    protected abstract boolean isLoadingState();

    protected abstract boolean isLoadingFailedState();

    protected abstract void drawContent(Canvas canvas);
}
