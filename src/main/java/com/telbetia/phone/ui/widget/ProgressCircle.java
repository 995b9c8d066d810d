/*
 * Progress ring whose arc sweeps in proportion to progress over max, with the percentage printed
 * as a row of bitmaps, one per character. Each bitmap is a drawable resource whose name starts
 * with the progress_iconid2 attribute. setProgress computes the target sweep and rebuilds the
 * percentage bitmaps. Drawing then animates the arc down from a full turn toward the target in
 * 10-degree steps, about every 100 ms, and shows the percentage of the current animated angle.
 * Progress stays -1 until a non-negative value arrives, and during that time the base class draws
 * its loading ring.
 */
package com.telbetia.phone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.telbetia.android.R;

public class ProgressCircle extends AbstractProgressCircle {

	private static final String TAG = ProgressCircle.class.getSimpleName();

	/** 0-9 */
	public static final int MAX_ICON_NUMBER = 10;

	private String mProgressIconDesc;
	/** 圆圈最大刻度 */
	private int mArcMax = 100;
	/**
	 * -1 marks the loading state; setProgress ignores negative values, so once progress is set the
	 * view never returns to loading.
	 */
	private int mArcProgress = -1;

	/**
	 * 需要绘制Bitmap最大高度
	 */
	private int mMaxBitmapHeight;

	/**
	 * 需要绘制Bitmap的总宽度(最高层的bitmap大部分都有base起始坐标)
	 */
	private int mTotalBitmapWidth;

	/**
	 * Target sweep in degrees, set in setProgress; mAnimateSweepAngle moves toward it during
	 * drawing.
	 */
	private float mSweepAngle;

	private Bitmap mBitmapPercent;

	/**
	 * One slot per character position of the percentage string, e.g. "45%" fills slots 0 to 2;
	 * five slots are enough for "100%".
	 */
	private Bitmap[] progressBitmaps = new Bitmap[5];
	/** 各种内容的 */
	private Bitmap[] fullBitmaps = new Bitmap[MAX_ICON_NUMBER];
	/** 动态数字 */
	private Bitmap[] animateBitmaps = new Bitmap[3];

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// progressBitmaps shares objects with fullBitmaps and mBitmapPercent, so the isRecycled
		// checks keep an already recycled bitmap from being recycled again. Later lookups decode
		// fresh copies, but progressBitmaps stays empty until setProgress changes the value.
		clearBitmap(progressBitmaps);
		clearBitmap(fullBitmaps);
		clearBitmap(animateBitmaps);
	}

	/** 底部显示 */
	private float mBaseTopTranslate = 5;

	/**
	 * Starting at a full turn means the first draw after each progress change begins from a
	 * complete ring.
	 */
	private float mAnimateSweepAngle = _360_ANGLE;

	public ProgressCircle(Context context) {
		this(context, null);
	}

	public ProgressCircle(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts the 5 dp offset to pixels; drawBitmaps places the bottom edge of the digit row
		// this far below the centre.
		mBaseTopTranslate *= context.getResources().getDisplayMetrics().density;
		initFromAttributeSet(attrs);
	}

	private void initFromAttributeSet(AttributeSet attrs) {
		TypedArray tArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ProgressCircleBar, 0, 0);
		// ---------------progress icon setting----------------
		mProgressIconDesc = tArray
				.getString(R.styleable.ProgressCircleBar_progress_iconid2);
		// The resource-name prefix is required, because every digit and percent drawable is looked
		// up by it.
		if (mProgressIconDesc == null) {
			throw new IllegalArgumentException(
					"You must supply the description of this circle");
		}
		tArray.recycle();
	}

	public void setMax(int arcMax) {
		// A negative max becomes 0, and progress above the new max is pulled down to it; the sweep
		// and digits are not recomputed here.
		if (arcMax < 0) {
			arcMax = 0;
		}
		if (mArcProgress > arcMax) {
			mArcProgress = arcMax;
		}
		this.mArcMax = arcMax;
	}

	/**获取最大值*/
	public int getMax() {
		return mArcMax;
	}

	/**
	 * 设置进度
	 * @param currentProgress 当前进度
	 */
	public void setProgress(int currentProgress) {
		// Values above max throw. Negative values are ignored, and an unchanged value skips both
		// the recomputation and the redraw.
		if (currentProgress > mArcMax) {
			throw new IllegalArgumentException(
					"You must make sure progrss( + " + currentProgress
							+ ")smaller than its max(" + mArcMax + ")");
		}
		if(currentProgress < 0){
			return ;
		}
		if(mArcProgress == currentProgress){
			return ;
		}
		this.mArcProgress = currentProgress;
		this.mAnimateSweepAngle = _360_ANGLE;
		// Integer division truncates before the result is widened: progress 33 of 100 gives 11880
		// / 100 = 118 degrees, not 118.8.
		this.mSweepAngle = _360_ANGLE * mArcProgress / mArcMax;
		updateProgressBitmap();
		invalidate();
	}

	/**
	 * 通过设置百分比的浮点数,来设置进度
	 * @param currentPersent
	 */
	public void setProgressAtPercent(float currentPersent){
		// The fraction is scaled to max and truncated, e.g. 0.456 with max 100 gives progress 45.
		setProgress((int)(currentPersent * mArcMax));
	}

	/**获取当前进度*/
	public int getProgress() {
		return mArcProgress;
	}

	private void updateProgressBitmap() {
		float ratio = mArcProgress / (float) mArcMax;
		ratio *= 100;
		// 不保留小数
		String ratioString = String.format("%1$1.0f%%", ratio);

		// The format rounds to a whole number, e.g. 2 of 3 gives "67%".
		int mPrecentStringlength = ratioString.length();

		int index = 0;
		for (index = 0; index < progressBitmaps.length; index++) {
			progressBitmaps[index] = null;
		}

		// Each character fills the slot at its own position. The percent bitmap is decoded once
		// and kept in mBitmapPercent until it is recycled.
		for (index = 0; index < mPrecentStringlength; index++) {
			if (ratioString.charAt(index) == '.') {
				continue;
			} else if (ratioString.charAt(index) == '%') {
				if (mBitmapPercent == null || mBitmapPercent.isRecycled()) {
					progressBitmaps[index] = mBitmapPercent = parseBitmapFromResName("percent");
				} else {
					progressBitmaps[index] = mBitmapPercent;
				}
			} else {
				progressBitmaps[index] = parseBitmapFromResName(String
						.valueOf(ratioString.charAt(index)));
			}
		}
		// 统计总长度
		mTotalBitmapWidth = getTotalWidth(progressBitmaps);
		// 统计最大高度
		mMaxBitmapHeight = getMaxHeight(progressBitmaps);
	}

	/**
	 * 获取显示的图像,比如10 = get(1)+get(0)+ get(%)
	 */
	private Bitmap parseBitmapFromResName(String resName) {

		// Names 0 to 9 are read from and stored in fullBitmaps. "percent" fails to parse, keeps
		// index -1 and is not cached here. Every name resolves to the drawable "<prefix>_<name>",
		// e.g. prefix num and name 7 give num_7.
		int index = -1;
		try {
			index = Integer.parseInt(resName);
			if (index >= 0 && index < fullBitmaps.length
					&& fullBitmaps[index] != null && !fullBitmaps[index].isRecycled()) {
				return fullBitmaps[index];
			}
		} catch (NumberFormatException e) {
		}

		int resId = getContext().getResources().getIdentifier(//
				mProgressIconDesc + "_" + resName, "drawable",
				getContext().getPackageName());
		Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(),
				resId);
		if (index >= 0 && index < fullBitmaps.length) {
			fullBitmaps[index] = bmp;
		}
		return bmp;
	}

	/**
	 * 根据额请情动画的 进度数float获取当前正确的进度的bitmap
	 * @param arcAngle 当前的动画的进度
	 */
	private Bitmap[] retriveBitmapsFromArcAngle(float arcAngle) {
		// Maps the animated angle back to a progress value: 250 degrees with max 100 gives 69, so
		// the tens digit is 6 and the unit is 9. A zero tens digit is left blank. 360 degrees
		// gives a tens value of 10, which is looked up as "<prefix>_10" and not cached.
		int currentProgress = (int) ((arcAngle / _360_ANGLE) * mArcMax);
		int dozen = currentProgress / 10;
		int unit = currentProgress % 10;
		// -------get dozen-------------
		if (dozen > 0) {
			animateBitmaps[0] = parseBitmapFromResName(String.valueOf(dozen));
		} else {
			animateBitmaps[0] = null;
		}
		// -------get unit-------------
		animateBitmaps[1] = parseBitmapFromResName(String.valueOf(unit));
		// -------get percent-------------
		animateBitmaps[2] = mBitmapPercent;
		// Returns the shared array, so its contents change on the next call.
		return animateBitmaps;
	}

	/**
	 * 获取一组bitmap的显示总长度值
	 * @param bitmaps 在progressCircle圆中显示的一组bitmaps
	 * @return 该组bitmaps从左到右连起来的总长度值
	 */
	private int getTotalWidth(Bitmap[] bitmaps) {
		int totalWidth = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
				totalWidth += bitmaps[i].getWidth();
			}
		}
		return totalWidth;
	}

	private int getMaxHeight(Bitmap[] bitmaps) {
		int maxHeight = 0;
		int bmpHeight = 0;
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
				bmpHeight = bitmaps[i].getHeight();
				if (bmpHeight > maxHeight) {
					maxHeight = bmpHeight;
				}
			}
		}
		return maxHeight;
	}

	private void clearBitmap(Bitmap[] bitmaps) {
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw already calls drawContent when not loading, so in that state drawContent
		// runs twice per frame and the animated sweep can drop by up to 20 degrees per frame.
		// While loading, it runs once here, after the loading ring.
		super.onDraw(canvas);
		drawContent(canvas);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.telbetia.phone.ui.widget.AbstractProgressCircle#drawContent(Canvas)
	 */
	@Override
	protected void drawContent(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mArcColor);
		mPaint.setStrokeWidth(mArcStrokeWidth);
		// Once the animated sweep has reached the target, the final arc and the cached percentage
		// row are drawn; otherwise the animation branch runs.
		if (Float.compare(mAnimateSweepAngle, mSweepAngle) <= 0) {
			// draw arc 只有落在 mOval区域内才能生效
			canvas.drawArc(mOval,//
					mStartArcAngle / FULL_ARC_VALUE * _360_ANGLE,//
					this.correctAngleWithClockWise(mSweepAngle),//
					false, mPaint);
			// ---------draw InnerBitmap-----------------
			drawInnerBitmap(canvas);
			drawBitmaps(canvas, this.progressBitmaps, mTotalBitmapWidth,
					mMaxBitmapHeight, getWidth() / 2);
		} else {
			canvas.drawArc(mOval,//
					mStartArcAngle / FULL_ARC_VALUE * _360_ANGLE,//
					this.correctAngleWithClockWise(mAnimateSweepAngle),//
					false, mPaint);
			// ---------draw InnerBitmap-----------------
			drawInnerBitmap(canvas);
			// Steps down 10 degrees, or snaps to the target when 10 or fewer remain: from 360
			// toward 118 it goes 350, 340, ... 128, then 118.
			if (mAnimateSweepAngle - mSweepAngle > 10) {
				mAnimateSweepAngle -= 10;
			} else {
				mAnimateSweepAngle = mSweepAngle;
			}
			// The digits follow the animated angle after this frame's step.
			Bitmap[] animateBitmaps = retriveBitmapsFromArcAngle(mAnimateSweepAngle);
			drawBitmaps(canvas, animateBitmaps, getTotalWidth(animateBitmaps),
					getMaxHeight(animateBitmaps), getWidth() / 2);
			// Schedules the next frame; the loop stops once the static branch is reached, because
			// that branch posts nothing.
			postInvalidateDelayed(100);
		}
	}

	private void drawBitmaps(Canvas canvas, Bitmap[] bitmaps, int totalWidth, int maxHeight, int center) {
		// Centres the row horizontally. Each non-null bitmap's bottom edge sits at the centre plus
		// mBaseTopTranslate, so bitmaps of different heights share a baseline.
		int startWidth = center - totalWidth / 2;
		int startHeight = center - maxHeight;

		for (int i = 0; i < bitmaps.length; i++) {
			Bitmap bitmap = bitmaps[i];
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, startWidth, //
						center - bitmap.getHeight() + mBaseTopTranslate,//
						mPaint);
				startWidth += bitmap.getWidth();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.telbetia.phone.ui.widget.AbstractProgressCircle#isLoadingState()
	 */
	@Override
	protected boolean isLoadingState() {
		return mArcProgress == -1;
	}

	@Override
	protected boolean isLoadingFailedState() {
		return false;
	}
}
