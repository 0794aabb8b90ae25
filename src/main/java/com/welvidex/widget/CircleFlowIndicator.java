/*
 * Draws a row of equal circles, one per page, with the current one in the active paint and the
 * rest in the inactive paint. setCount fixes the number of dots and the loop mode, and resets to
 * the first dot. setPosition moves the highlight. Both restart the optional fade-out timer.
 * onMeasure and onDraw share getContentWidth, so the size and the centring agree.
 */
package com.welvidex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 翻页指示器：一排小圆点，当前页的圆点用选中颜色画出。
 * 循环翻页时(setCount(count, true))，页面0和最后一页是首尾衔接用的页面，真实页面是1到count，
 * setPosition收到的位置减1后才是圆点的序号。
 */
public class CircleFlowIndicator extends View {

	private static final int STYLE_STROKE = 0;//空心
	private static final int STYLE_FILL = 1;//实心

	private static final int FADE_DURATION = 500;//淡出动画时长(毫秒)

	private int count;//圆点个数
	private int currentIndex;//当前圆点序号
	private boolean isLoop;//是否循环翻页

	private float radius;//圆点半径(px)
	private float spacing;//圆点间距(px)
	private boolean centered;//是否水平居中
	private int fadeOutTime;//位置不变多久后淡出(毫秒)，0表示不淡出

	private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Fades the whole view to transparent; with fill-after it stays invisible until resetFadeOut
	 * clears the animation.
	 */
	private final Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(FADE_DURATION);
			animation.setFillAfter(true);
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// defStyle is passed as the default style attribute, and every attribute falls back to the
		// defaults below, with radius and spacing both 4 dp.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator, defStyle, 0);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE);
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		spacing = a.getDimension(R.styleable.CircleFlowIndicator_spacing, 4 * density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		fadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();

		// Only stroke-style paints get this 1 dp width; fill-style paints keep Paint's default
		// width of 0, which the size formulas then add.
		float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		initPaint(paintActive, activeColor, activeType, strokeWidth);
		initPaint(paintInactive, inactiveColor, inactiveType, strokeWidth);
	}

	private void initPaint(Paint paint, int color, int type, float strokeWidth) {
		paint.setColor(color);
		if (type == STYLE_STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
		} else {
			paint.setStyle(Paint.Style.FILL);
		}
	}

	/**
	 * 设置圆点个数，当前圆点回到第一个
	 */
	public void setCount(int count) {
		setCount(count, false);
	}

	/**
	 * 设置圆点个数，当前圆点回到第一个
	 *
	 * @param count 真实页面数
	 * @param isLoop 是否循环翻页，循环时页面位置从1开始
	 */
	public void setCount(int count, boolean isLoop) {
		this.count = count;
		this.isLoop = isLoop;
		this.currentIndex = 0;
		requestLayout();
		invalidate();
		resetFadeOut();
	}

	/**
	 * 设置当前页面位置
	 */
	public void setPosition(int position) {
		// Example with setCount(3, true): positions 1, 2 and 3 map to dots 0, 1 and 2. The bridge
		// pages 0 and 4 give -1 and 3, fail the range check and leave the highlight where it was.
		int index = isLoop ? position - 1 : position;
		if (index < 0 || index >= count) {
			return;
		}
		currentIndex = index;
		invalidate();
		resetFadeOut();
	}

	/**
	 * 重新显示，并在设置的时间后淡出
	 */
	private void resetFadeOut() {
		if (fadeOutTime > 0) {
			// Removing the pending runnable and clearing the animation makes the view fully
			// visible again, and the delay restarts from this call.
			removeCallbacks(fadeRunnable);
			clearAnimation();
			postDelayed(fadeRunnable, fadeOutTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending fade so it cannot run after the view leaves the window.
		removeCallbacks(fadeRunnable);
		super.onDetachedFromWindow();
	}

	private float getContentWidth() {
		if (count <= 0) {
			return 0;
		}
		// Example: 3 dots, radius 4, spacing 4 and inactive stroke 1 give 24 + 8 + 1 = 33 px; the
		// stroke term leaves half a stroke at each outer edge.
		return count * 2 * radius + (count - 1) * spacing + paintInactive.getStrokeWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + getContentWidth());
		int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius
				+ Math.max(paintActive.getStrokeWidth(), paintInactive.getStrokeWidth()));
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (count <= 0) {
			return;
		}
		float left = getPaddingLeft();
		if (centered) {
			float available = getWidth() - getPaddingLeft() - getPaddingRight();
			left += (available - getContentWidth()) / 2;
		}
		// 留出描边宽度的一半，空心圆不被裁掉
		float cx = left + paintInactive.getStrokeWidth() / 2 + radius;
		float cy = getPaddingTop() + Math.max(paintActive.getStrokeWidth(), paintInactive.getStrokeWidth()) / 2 + radius;
		for (int i = 0; i < count; i++) {
			// Centres are 2·radius + spacing apart; with the numbers above they fall at left +
			// 4.5, 16.5 and 28.5.
			float x = cx + i * (2 * radius + spacing);
			canvas.drawCircle(x, cy, radius, i == currentIndex ? paintActive : paintInactive);
		}
	}
}
