/*
 * Keeps a value clamped to minValue..maxValue and draws the scale so that this value sits under
 * the centre indicator. Drags change the value directly. Flings and snaps run a Scroller in pixel
 * offsets, where offset = (value - minValue)·unitSpacing, and computeScroll converts each offset
 * back to a value. Each setValue refreshes the attached TextViews and redraws. The horizontal
 * flag, fixed at construction, swaps the axes and the direction.
 */
package com.welvidex.widget.Ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 竖直刻度尺(如身高尺)：每个单位一个刻度，每5个单位一个中刻度，每10个单位一个长刻度并标出数值，
 * 数值从下向上增大(水平刻度尺HorizontalRulerView从左向右增大)。中间的指示线对准当前值，
 * 拖动或滑动刻度尺改变当前值，停下后对齐到最近的整数。当前值的整数部分显示在第一个TextView，
 * 小数部分显示在第二个TextView。
 */
public class CustomRulerView extends View {

	private static final int SNAP_DURATION = 200;//对齐到整数的动画时长(毫秒)

	private int minValue = 0;
	private int maxValue = 100;
	private float value = 0;//当前值

	/**
	 * Set to 10 dp; it is used both for drawing and for converting between offsets and values.
	 */
	private float unitSpacing;//一个单位的刻度间距(px)
	private int minFlingVelocity;
	private int maxFlingVelocity;

	private TextView txtInteger;
	private TextView txtDecimal;

	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastPosition;
	private final boolean horizontal;

	public CustomRulerView(Context context) {
		this(context, null);
	}

	public CustomRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRulerView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, false);
	}

	/**
	 * Protected so that a subclass can pass horizontal as true; the public constructors always
	 * build a vertical ruler.
	 */
	protected CustomRulerView(Context context, AttributeSet attrs, int defStyle, boolean horizontal) {
		super(context, attrs, defStyle);
		this.horizontal = horizontal;
		float density = getResources().getDisplayMetrics().density;
		unitSpacing = 10 * density;
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

		tickPaint.setColor(0xFF999999);
		tickPaint.setStrokeWidth(1 * density);
		textPaint.setColor(0xFF999999);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(horizontal ? Paint.Align.CENTER : Paint.Align.LEFT);
		indicatorPaint.setColor(0xFF2EAEDF);
		indicatorPaint.setStrokeWidth(2 * density);
	}

	/**
	 * 设置显示当前值的TextView
	 *
	 * @param txtInteger 显示整数部分
	 * @param txtDecimal 显示小数部分(如".5")
	 */
	public void addTextView(TextView txtInteger, TextView txtDecimal) {
		this.txtInteger = txtInteger;
		this.txtDecimal = txtDecimal;
		updateText();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		setValue(value);
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		setValue(value);
	}

	/**
	 * 设置初始值，超出范围时取边界值
	 */
	public void setInitialValue(int initialValue) {
		// Stops a running fling or snap so computeScroll cannot overwrite the new value.
		scroller.forceFinished(true);
		setValue(initialValue);
	}

	private void setValue(float newValue) {
		value = Math.max(minValue, Math.min(maxValue, newValue));
		updateText();
		invalidate();
	}

	private void updateText() {
		// 按一位小数四舍五入后再拆分整数和小数部分
		int tenths = Math.round(value * 10);
		if (txtInteger != null) {
			// Integer division truncates toward zero, so the sign is written separately: 150.46
			// gives 1505, shown as "150" and ".5", and -0.4 gives -4, shown as "-0" and ".4".
			txtInteger.setText((tenths < 0 ? "-" : "") + Math.abs(tenths / 10));
		}
		if (txtDecimal != null) {
			txtDecimal.setText("." + Math.abs(tenths % 10));
		}
	}

	private int getMaxOffset() {
		return (int) ((maxValue - minValue) * unitSpacing);
	}

	private int getOffset() {
		return Math.round((value - minValue) * unitSpacing);
	}

	/**
	 * 对齐到最近的整数
	 */
	private void snap() {
		// Example: minValue 100, 30 px per unit and value 150.5 give offset 1515 and target (151 -
		// 100)·30 = 1530, so a 15 px scroll runs.
		int target = Math.round((Math.round(value) - minValue) * unitSpacing);
		int offset = getOffset();
		if (target != offset) {
			if (horizontal) {
				scroller.startScroll(offset, 0, target - offset, 0, SNAP_DURATION);
			} else {
				scroller.startScroll(0, offset, 0, target - offset, SNAP_DURATION);
			}
			invalidate();
		} else {
			// Already aligned, so the value is set to the exact integer to drop any float
			// remainder.
			setValue(Math.round(value));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastPosition = horizontal ? event.getX() : event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float position = horizontal ? event.getX() : event.getY();
				float moved = position - lastPosition;
				lastPosition = position;
				// 刻度尺跟着手指移动：向下拖时上边较大的刻度移到中间，向右拖时左边较小的刻度移到中间
				setValue(horizontal ? value - moved / unitSpacing : value + moved / unitSpacing);
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) (horizontal ? velocityTracker.getXVelocity() : velocityTracker.getYVelocity());
				// Velocity is in pixels per second, capped at the system maximum; below the
				// minimum fling speed the ruler only snaps.
				if (Math.abs(velocity) > minFlingVelocity) {
					if (horizontal) {
						// The horizontal velocity is negated to match the drag direction; both
						// flings are bounded to offsets 0..getMaxOffset.
						scroller.fling(getOffset(), 0, -velocity, 0, 0, getMaxOffset(), 0, 0);
					} else {
						scroller.fling(0, getOffset(), 0, velocity, 0, 0, 0, getMaxOffset());
					}
					invalidate();
				} else {
					snap();
				}
				velocityTracker.recycle();
				velocityTracker = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				snap();
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			setValue(minValue + (horizontal ? scroller.getCurrX() : scroller.getCurrY()) / unitSpacing);
			// When a fling ends, snap starts a short scroll; when that scroll ends on its target,
			// snap finds the offset equal to it and sets the integer value.
			if (scroller.isFinished()) {
				snap();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int along = horizontal ? getWidth() : getHeight();
		int across = horizontal ? getHeight() : getWidth();
		float center = along / 2f;
		float longTick = across * 0.4f;
		float middleTick = across * 0.28f;
		float shortTick = across * 0.18f;
		// 数值文字的基线，使文字在刻度线上居中
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;

		// 只画可见范围内的刻度
		int first = Math.max(minValue, (int) Math.floor(value - center / unitSpacing));
		int last = Math.min(maxValue, (int) Math.ceil(value + center / unitSpacing));
		for (int i = first; i <= last; i++) {
			// On a vertical ruler larger values are drawn higher: at value 150.5, tick 151 sits at
			// 300 - 15 = 285.
			float position = horizontal ? center + (i - value) * unitSpacing : center - (i - value) * unitSpacing;
			if (i % 10 == 0) {
				drawTick(canvas, position, longTick, tickPaint);
				if (horizontal) {
					canvas.drawText(String.valueOf(i), position, longTick - textPaint.ascent() + 4, textPaint);
				} else {
					canvas.drawText(String.valueOf(i), longTick + 4, position + textOffset, textPaint);
				}
			} else {
				drawTick(canvas, position, i % 5 == 0 ? middleTick : shortTick, tickPaint);
			}
		}
		canvas.drawLine(0, 0, horizontal ? along : 0, horizontal ? 0 : along, tickPaint);
		// The indicator is drawn last, so it lies over the scale.
		drawTick(canvas, center, longTick, indicatorPaint);
	}

	/** 从刻度尺的边开始画一条刻度线 */
	private void drawTick(Canvas canvas, float position, float length, Paint paint) {
		if (horizontal) {
			canvas.drawLine(position, 0, position, length, paint);
		} else {
			canvas.drawLine(0, position, length, position, paint);
		}
	}
}
