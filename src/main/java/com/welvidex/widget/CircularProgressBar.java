/*
 * Draws a ring in a square whose side is the smaller content dimension, placed by the gravity
 * attribute. It paints a full background circle, then a progress arc, then an optional radial
 * marker line. Progress and marker values are clamped to 0..1 when they are set, so onDraw can
 * turn them straight into angles.
 */
package com.welvidex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 圆环进度条：灰色底环上从12点方向顺时针画出进度弧，进度取值0到1。
 * 设置了标记进度(marker_progress大于0)时，在该进度的位置画一条径向的标记线。
 */
public class CircularProgressBar extends View {

	private static final int DEFAULT_PROGRESS_COLOR = 0xFF33B5E5;
	private static final int DEFAULT_BACKGROUND_COLOR = 0xFFDDDDDD;
	private static final int DEFAULT_SIZE_DP = 48;

	private float progress;//当前进度(0-1)
	private float markerProgress;//标记进度(0-1)
	private float strokeWidth;//圆环宽度(px)
	private int gravity;//圆环在视图中的位置

	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Rect container = new Rect();
	private final Rect circleBounds = new Rect();
	private final RectF arcBounds = new RectF();

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// Passes R.attr.circularProgressBarStyle as the default style attribute, so a theme can
		// supply the attributes for every instance.
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, 0);
		strokeWidth = a.getDimension(R.styleable.CircularProgressBar_stroke_width, 4 * density);
		progress = clamp(a.getFloat(R.styleable.CircularProgressBar_progress, 0f));
		markerProgress = clamp(a.getFloat(R.styleable.CircularProgressBar_marker_progress, 0f));
		int progressColor = a.getColor(R.styleable.CircularProgressBar_progress_color, DEFAULT_PROGRESS_COLOR);
		int backgroundColor = a.getColor(R.styleable.CircularProgressBar_progress_background_color, DEFAULT_BACKGROUND_COLOR);
		gravity = a.getInt(R.styleable.CircularProgressBar_gravity, Gravity.CENTER);
		a.recycle();

		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);

		markerPaint.setColor(progressColor);
		markerPaint.setStyle(Paint.Style.STROKE);
		// The marker uses the progress colour at half the ring width.
		markerPaint.setStrokeWidth(strokeWidth / 2);
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}

	/**
	 * 设置进度，超出0到1的值按边界处理
	 *
	 * @param progress 进度(0-1)
	 */
	public void setProgress(float progress) {
		this.progress = clamp(progress);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view asks for 48 dp plus padding on each axis; resolveSize keeps any exact or
		// smaller size the parent imposes.
		int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
		int width = resolveSize(defaultSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(defaultSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		container.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		int diameter = Math.min(container.width(), container.height());
		// Nothing is drawn when the padding leaves no room.
		if (diameter <= 0) {
			return;
		}
		// Places a square of side diameter inside the padded area, resolving start and end with
		// the layout direction.
		Gravity.apply(gravity, diameter, diameter, container, circleBounds, getLayoutDirection());
		// 圆环画在描边中线上，向内收半个描边宽度
		float half = strokeWidth / 2;
		// Example: a 100 px square with a 4 px stroke gives arc bounds inset by 2 px, so the outer
		// edge of the stroke touches the square.
		arcBounds.set(circleBounds.left + half, circleBounds.top + half,
				circleBounds.right - half, circleBounds.bottom - half);

		canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
		if (progress > 0) {
			// Canvas angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock; progress
			// 0.25 sweeps 90 degrees and ends at 3 o'clock.
			canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
		}
		if (markerProgress > 0) {
			// The same -90 offset applies here: marker 0.5 gives 90 degrees, with cos 0 and sin 1,
			// so the line points straight down from the centre.
			double angle = Math.toRadians(360 * markerProgress - 90);
			float cx = arcBounds.centerX();
			float cy = arcBounds.centerY();
			float radius = arcBounds.width() / 2;
			// The line runs from a full stroke inside the ring's centre line out to its outer
			// edge, so it reaches half a stroke past the inner edge.
			float inner = radius - strokeWidth;
			float outer = radius + half;
			canvas.drawLine(cx + (float) (Math.cos(angle) * inner), cy + (float) (Math.sin(angle) * inner),
					cx + (float) (Math.cos(angle) * outer), cy + (float) (Math.sin(angle) * outer), markerPaint);
		}
	}
}
