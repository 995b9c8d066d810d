/*
 * Draws a horizontal row of filled circles, one per page, in a semi-transparent normal colour,
 * with the circle at the selection index in the highlight colour. setCount fixes how many circles
 * there are and asks for a new measure. setSeletion only moves the highlight and redraws.
 * onMeasure sizes the view to fit every circle, and onDraw centres the row inside the padded area.
 */
package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the selected page's dot highlighted (used under the ad
 * gallery).
 */
public class FlowIndicator extends View {

    private static final int COLOR_NORMAL = 0x99FFFFFF;
    private static final int COLOR_SELECTED = 0xFFFF8800;

    /**
     * One paint serves every circle; onDraw changes only its colour from circle to circle.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mSpace;
    private int mCount = 0;
    private int mSelection = 0;

    public FlowIndicator(Context context) {
        this(context, null);
    }

    public FlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Radius and gap are set in density-independent units and converted to pixels: at density
        // 2 that is a 7 px radius and a 16 px gap.
        mRadius = 3.5f * density;
        mSpace = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets how many dots are shown.
     */
    public void setCount(int count) {
        mCount = Math.max(0, count);
        // Keeps the highlight inside the new range, so shrinking the count below the current
        // selection moves the highlight back to the first dot.
        if (mSelection >= mCount) {
            mSelection = 0;
        }
        // A new count changes the wanted width, so the view needs a new layout pass as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Highlights the dot at index.
     */
    public void setSeletion(int index) {
        // Out-of-range indexes are ignored and leave the highlight where it was, and so is every
        // index while the count is zero.
        if (index < 0 || index >= mCount) {
            return;
        }
        mSelection = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is count diameters plus count-1 gaps. With 3 dots at density 2 that is 3*14 +
        // 2*16 = 74 px plus padding, and resolveSize then applies the parent's limits.
        int width = getPaddingLeft() + getPaddingRight()
                + (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpace);
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * mRadius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0) {
            return;
        }
        float total = mCount * 2 * mRadius + (mCount - 1) * mSpace;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Starts at the centre of the first dot, with the whole row centred horizontally in the
        // content area.
        float x = getPaddingLeft() + (contentWidth - total) / 2 + mRadius;
        float y = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mSelection ? COLOR_SELECTED : COLOR_NORMAL);
            canvas.drawCircle(x, y, mRadius, mPaint);
            // Steps one diameter plus one gap to the centre of the next dot.
            x += 2 * mRadius + mSpace;
        }
    }
}
