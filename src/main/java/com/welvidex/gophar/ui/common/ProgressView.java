package com.welvidex.gophar.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度: a grey ring with an arc from twelve o'clock, clockwise, for progress out of MAX (a
 * health grade of 1 to 10), drawn in the given color. With setWithText(true) the value is
 * written in the middle in the same color.
 */
public class ProgressView extends View {

	private static final int MAX = 10;
	private static final int DURATION = 1000;

	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();

	private boolean mWithText;
	private int mProgress;
	/** The value drawn now; runs from 0 up to mProgress while animating. */
	private float mDrawProgress;
	private ValueAnimator mAnimator;

	public ProgressView(Context context) {
		super(context);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setColor(Color.parseColor("#e5e5e5"));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeCap(Paint.Cap.ROUND);
		mArcPaint.setColor(Color.parseColor("#2eaedf"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.parseColor("#2eaedf"));
	}

	/**
	 * 是否在圆环中间显示数值
	 */
	public void setWithText(boolean withText) {
		mWithText = withText;
		invalidate();
	}

	/**
	 * @param progress 进度, 0 to MAX (10); values outside are clamped
	 * @param animate  true to sweep the arc up from 0 over one second
	 * @param color    color of the arc and the text
	 */
	public void setProgress(int progress, boolean animate, int color) {
		mProgress = Math.max(0, Math.min(progress, MAX));
		mArcPaint.setColor(color);
		mTextPaint.setColor(color);
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (animate) {
			mDrawProgress = 0;
			mAnimator = ValueAnimator.ofFloat(0, mProgress);
			mAnimator.setDuration(DURATION);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mDrawProgress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			mAnimator.start();
		} else {
			mDrawProgress = mProgress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		if (size <= 0) {
			return;
		}
		float strokeWidth = size / 12f;
		mRingPaint.setStrokeWidth(strokeWidth);
		mArcPaint.setStrokeWidth(strokeWidth);

		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = (size - strokeWidth) / 2f;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

		canvas.drawCircle(cx, cy, radius, mRingPaint);
		canvas.drawArc(mArcRect, -90, 360f * mDrawProgress / MAX, false, mArcPaint);

		if (mWithText) {
			mTextPaint.setTextSize(size / 3f);
			// Centres the digits vertically on the middle of the ring.
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float baseline = cy - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(String.valueOf(Math.round(mDrawProgress)), cx, baseline, mTextPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Ends a running sweep at its final value.
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
			mDrawProgress = mProgress;
		}
	}
}
