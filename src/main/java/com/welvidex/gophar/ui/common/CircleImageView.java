/*
 * Turns whatever image ImageView holds into a Bitmap and paints it through a BitmapShader onto a
 * circle, with an optional stroked ring around it. The constructors and every image setter call
 * initBitmap, which converts the drawable and calls setup. setup also runs on size, padding and
 * border-width changes and recomputes the ring, the inner circle and the shader matrix. onDraw
 * only draws the two circles from this cached state.
 */
package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welvidex.gophar.R;

/**
 * 圆形头像: draws its image cropped to the largest circle that fits the view (centre-cropped),
 * with an optional ring of border_width in border_color around it.
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

	/**
	 * mBorderRect is the largest square centred in the padded area; mDrawableRect is that square
	 * inset by the border width.
	 */
	private final RectF mDrawableRect = new RectF();
	private final RectF mBorderRect = new RectF();

	private final Matrix mShaderMatrix = new Matrix();
	private final Paint mBitmapPaint = new Paint();
	private final Paint mBorderPaint = new Paint();

	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private int mBorderWidth = DEFAULT_BORDER_WIDTH;

	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;

	private float mDrawableRadius;
	private float mBorderRadius;

	/**
	 * False while the ImageView constructor runs: it may set the image before the fields here
	 * exist. The constructors here take the image up once they are done.
	 */
	private boolean mReady;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes not given in XML fall back to no border and black.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();

		// The image ImageView may have set from XML during super() was skipped because mReady was
		// false, so it is picked up here.
		init();
	}

	private void init() {
		mReady = true;
		initBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a bitmap nothing is drawn, not even the border, and ImageView's own drawing is
		// never called.
		if (mBitmap == null) {
			return;
		}
		canvas.drawCircle(mDrawableRect.centerX(), mDrawableRect.centerY(), mDrawableRadius, mBitmapPaint);
		if (mBorderWidth > 0) {
			// The ring is drawn after the picture, so it covers the circle's edge.
			canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), mBorderRadius, mBorderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This is where the first real size arrives, so the geometry skipped in earlier setup
		// calls is computed here.
		setup();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		setup();
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == mBorderColor) {
			return;
		}
		mBorderColor = borderColor;
		// Only the paint changes; the geometry stays the same, so a redraw is enough.
		mBorderPaint.setColor(mBorderColor);
		invalidate();
	}

	/**
	 * @param borderWidth 边框宽度, in pixels
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == mBorderWidth) {
			return;
		}
		mBorderWidth = borderWidth;
		// Width changes both radii and the inner square, so the full setup runs again.
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Each setter lets ImageView store the drawable first, then rebuilds the bitmap from
		// getDrawable().
		super.setImageBitmap(bm);
		initBitmap();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initBitmap();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		initBitmap();
	}

	private void initBitmap() {
		if (!mReady) {
			return;
		}
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	/**
	 * A BitmapDrawable's own bitmap is used as it is. Other drawables are painted into a new ARGB
	 * bitmap of their intrinsic size, and null comes back when that size is unknown or memory runs
	 * out.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			Bitmap bitmap;
			if (drawable instanceof ColorDrawable) {
				// A ColorDrawable has no intrinsic size; a 2x2 bitmap filled with its colour is
				// enough, since the shader stretches it.
				bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
			} else {
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				if (width <= 0 || height <= 0) {
					return null;
				}
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Works out the circle and the shader for the current image, size, padding and border.
	 */
	private void setup() {
		if (!mReady) {
			return;
		}
		// Before the first layout both sizes are 0; onSizeChanged calls setup again once there is
		// a size.
		if (getWidth() == 0 && getHeight() == 0) {
			return;
		}
		if (mBitmap == null) {
			// With no bitmap the old shader is left as it is, and onDraw checks mBitmap and draws
			// nothing.
			invalidate();
			return;
		}

		mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setShader(mBitmapShader);

		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		// 取内容区内居中的最大正方形
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 100x120 view with no padding and border 4 gives side 100, top 10, a ring
		// radius of 48, and an inner rect (4,14,96,106) of 92x92 with radius 46, which meets the
		// ring's inner edge.
		int side = Math.min(availableWidth, availableHeight);
		float left = getPaddingLeft() + (availableWidth - side) / 2f;
		float top = getPaddingTop() + (availableHeight - side) / 2f;
		mBorderRect.set(left, top, left + side, top + side);
		// The ring is stroked on its centre line, so it sits half a border inside the square.
		mBorderRadius = (side - mBorderWidth) / 2f;

		mDrawableRect.set(mBorderRect);
		mDrawableRect.inset(mBorderWidth, mBorderWidth);
		mDrawableRadius = Math.min(mDrawableRect.height(), mDrawableRect.width()) / 2f;

		updateShaderMatrix();
		invalidate();
	}

	/**
	 * Scales the bitmap to cover the inner circle's square and centres it (centre crop).
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		int bitmapWidth = mBitmap.getWidth();
		int bitmapHeight = mBitmap.getHeight();

		// Resets to identity so scale and translation do not pile up over repeated setups.
		mShaderMatrix.set(null);

		// Compares aspect ratios by cross-multiplying. For a 200x100 bitmap and a 92x92 rect,
		// 200*92 > 92*100, so the height fits: scale 0.92 and dx -46, which crops equal strips
		// from both sides.
		if (bitmapWidth * mDrawableRect.height() > mDrawableRect.width() * bitmapHeight) {
			scale = mDrawableRect.height() / (float) bitmapHeight;
			dx = (mDrawableRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) bitmapWidth;
			dy = (mDrawableRect.height() - bitmapHeight * scale) * 0.5f;
		}

		mShaderMatrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels and moved to the inner rect's corner, because the
		// shader works in view coordinates.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);

		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}
}
