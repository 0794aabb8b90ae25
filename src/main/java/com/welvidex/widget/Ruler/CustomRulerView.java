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
 * 数值从下向上增大。中间的指示线对准当前值，上下拖动或滑动刻度尺改变当前值，
 * 停下后对齐到最近的整数。当前值的整数部分显示在第一个TextView，小数部分显示在第二个TextView。
 */
public class CustomRulerView extends View {

	private static final int SNAP_DURATION = 200;//对齐到整数的动画时长(毫秒)

	private int minValue = 0;
	private int maxValue = 100;
	private float value = 0;//当前值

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
	private float lastY;

	public CustomRulerView(Context context) {
		this(context, null);
	}

	public CustomRulerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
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
		textPaint.setTextAlign(Paint.Align.LEFT);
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
			txtInteger.setText(String.valueOf(tenths / 10));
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
		int target = Math.round((Math.round(value) - minValue) * unitSpacing);
		int offset = getOffset();
		if (target != offset) {
			scroller.startScroll(0, offset, 0, target - offset, SNAP_DURATION);
			invalidate();
		} else {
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
				lastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - lastY;
				lastY = event.getY();
				// 刻度尺跟着手指移动，向下拖时上边较大的刻度移到中间
				setValue(value + dy / unitSpacing);
				break;
			case MotionEvent.ACTION_UP:
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					scroller.fling(0, getOffset(), 0, velocity, 0, 0, 0, getMaxOffset());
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
			setValue(minValue + scroller.getCurrY() / unitSpacing);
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
		int width = getWidth();
		int height = getHeight();
		float centerY = height / 2f;
		float longTick = width * 0.4f;
		float middleTick = width * 0.28f;
		float shortTick = width * 0.18f;
		// 数值文字的基线，使文字在刻度线上垂直居中
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;

		// 只画可见范围内的刻度
		int first = Math.max(minValue, (int) Math.floor(value - centerY / unitSpacing));
		int last = Math.min(maxValue, (int) Math.ceil(value + centerY / unitSpacing));
		for (int i = first; i <= last; i++) {
			float y = centerY - (i - value) * unitSpacing;
			if (i % 10 == 0) {
				canvas.drawLine(0, y, longTick, y, tickPaint);
				canvas.drawText(String.valueOf(i), longTick + 4, y + textOffset, textPaint);
			} else if (i % 5 == 0) {
				canvas.drawLine(0, y, middleTick, y, tickPaint);
			} else {
				canvas.drawLine(0, y, shortTick, y, tickPaint);
			}
		}
		canvas.drawLine(0, 0, 0, height, tickPaint);
		canvas.drawLine(0, centerY, longTick, centerY, indicatorPaint);
	}
}
