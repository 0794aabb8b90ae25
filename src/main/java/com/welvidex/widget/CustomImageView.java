/*
 * Draws the view's picture cropped to a circle, or to a rounded rectangle whose corners can each
 * be left square. The constructor reads the shape type, an optional resource bitmap used only for
 * sizing, the corner radius and the four corner flags from the style attributes. onMeasure stores
 * the chosen size in width and height. onDraw then scales the current drawable's bitmap to the
 * measured size, masks it through createCircleImage or createRoundConerImage, and frees the
 * working bitmap afterwards.
 */
package com.welvidex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class CustomImageView extends ImageView{

	/**
	 * Holds the bitmap decoded in the constructor, which onMeasure uses for sizing; during onDraw
	 * it holds the resized working copy and is reset to null once drawn.
	 */
	private Bitmap bitmapSrc;//need resize原图
	private static final int TYPE_CIRCLE = 0;//圆形
	private static final int TYPE_ROUND = 1;//圆角
	private int type;//图片样式
	private int radius;//圆角半径(px)
	private boolean noTopLeft;//左上角没有圆角
	private boolean noTopRight;//右上角没有圆角
	private boolean noBottomLeft;//左下角没有圆角
	private boolean noBottomRight;//右下角没有圆角
	/**
	 * Last measured size in pixels, set by onMeasure and read while drawing; for circles the
	 * smaller of the two is the diameter.
	 */
	private int width;
	private int height;
	
	public CustomImageView(Context context){
		this(context, null);
	}
	
	public CustomImageView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray mTypeArray = context.getTheme().obtainStyledAttributes(attrs,  R.styleable.CustomImageView, defStyle,  0);
		bitmapSrc = BitmapFactory.decodeResource(getResources(),  mTypeArray.getResourceId(R.styleable.CustomImageView_src, 0));
		type = mTypeArray.getInteger(R.styleable.CustomImageView_type, TYPE_CIRCLE);//默认为圆形
		// The default radius is 10dp converted to pixels, e.g. 30px at a display density of 3.
		radius = mTypeArray.getDimensionPixelSize( R.styleable.CustomImageView_borderRadius,  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
		noTopLeft = mTypeArray.getBoolean(R.styleable.CustomImageView_noTopLeft, false);
		noTopRight = mTypeArray.getBoolean(R.styleable.CustomImageView_noTopRight, false);
		noBottomLeft = mTypeArray.getBoolean(R.styleable.CustomImageView_noBottomLeft, false);
		noBottomRight = mTypeArray.getBoolean(R.styleable.CustomImageView_noBottomRight, false);
		mTypeArray.recycle();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth;
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		// EXACTLY takes the parent's size. Otherwise the wanted size is the padding plus the
		// bitmap, e.g. 8+8+100 = 116, and AT_MOST caps it at the limit (116 with a limit of 90
		// becomes 90).
		if(modeWidth == MeasureSpec.EXACTLY){
			measureWidth = sizeWidth;
			width = sizeWidth;
		}else{
			measureWidth = getPaddingLeft() + getPaddingRight() + (bitmapSrc != null ? bitmapSrc.getWidth() : 0);
			if(modeWidth == MeasureSpec.AT_MOST){
				measureWidth = Math.min(measureWidth, sizeWidth);
				width = measureWidth;
			}
			width = measureWidth;
		}
		int measureHeight;
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		if(modeHeight == MeasureSpec.EXACTLY){
			measureHeight = sizeHeight;
			height = sizeHeight;
		}else{
			measureHeight = getPaddingTop() + getPaddingBottom() + (bitmapSrc != null ? bitmapSrc.getHeight() : 0);
			if(modeHeight == MeasureSpec.AT_MOST){
				measureHeight = Math.min(measureHeight, sizeHeight);
				height = measureHeight;
			}
			height = measureHeight;
		}
		setMeasuredDimension(measureWidth, measureHeight);
	}
	
	/**
	 * Scales the drawable's bitmap to the measured size in each axis separately, so the aspect
	 * ratio is not kept: 400x200 into 100x100 uses factors 0.25 and 0.5. The drawable must be a
	 * BitmapDrawable, and the method returns null when there is no drawable.
	 */
	private Bitmap resizeBitmap(){
		Drawable drawable = getDrawable();
		if(drawable != null){
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			int widthBit = bitmap.getWidth();
			int heightBit = bitmap.getHeight();
			int measureWidth = getMeasuredWidth();
			int measureHeight = getMeasuredHeight();
			Matrix matrix = new Matrix();
			matrix.postScale((float)measureWidth / widthBit, (float)measureHeight / heightBit);
			return Bitmap.createBitmap(bitmap, 0, 0, widthBit, heightBit, matrix, true);
		}else{
			return null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rescaled on every draw; if memory runs out, the field keeps its earlier value, which may
		// be the constructor's bitmap or null.
		try{
			bitmapSrc = resizeBitmap();
		}catch(OutOfMemoryError e){
			//内存不足时忽略
		}
		if(bitmapSrc != null){
			switch(type){
				case TYPE_CIRCLE:
					// The diameter is the shorter side: 200x120 gives a 120 square, so the picture
					// is squeezed to 120x120 and drawn at the top-left without the parent's own
					// drawing.
					int size = Math.min(width, height);
					bitmapSrc = Bitmap.createScaledBitmap(bitmapSrc, size, size, false);
					canvas.drawBitmap(createCircleImage(bitmapSrc, size), 0, 0, null);
					break;
				case TYPE_ROUND:
					canvas.drawBitmap(createRoundConerImage(bitmapSrc), 0, 0, null);
					break;
				default:
					break;
			}
		}
		// The working bitmap is recycled unless it is the same bitmap the drawable holds, since
		// recycling that one would stop the drawable from drawing; the field is cleared either
		// way.
		Drawable current = getDrawable();
		boolean shared = current instanceof BitmapDrawable && ((BitmapDrawable)current).getBitmap() == bitmapSrc;
		if(bitmapSrc != null && !bitmapSrc.isRecycled()){
			if(!shared){
				bitmapSrc.recycle();
			}
			bitmapSrc = null;
		}
	}
	
	/**
	 * Fills an opaque disc, then draws the source with SRC_IN so that only pixels inside the disc
	 * remain; a size of 120 gives a centre and radius of 60.
	 */
	private Bitmap createCircleImage(Bitmap source, int size){
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		mCanvas.drawCircle(size / 2, size / 2, size / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mCanvas.drawBitmap(source, 0, 0, paint);
		return result;
	}
	
	/**
	 * The result is width by height, while the rounded shape follows the source size, which
	 * resizeBitmap makes equal to the measured size.
	 */
	private Bitmap createRoundConerImage(Bitmap source){
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas mCanvas = new Canvas(result);
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		RectF roundRect = new RectF(rect);
		// A corner flagged as square gets a filled radius-by-radius block beneath the rounded
		// rectangle, which fills the curved cut-out so that SRC_IN keeps that corner sharp.
		if(noTopLeft){
			mCanvas.drawRect(0, 0, radius, radius, paint);
		}
		if(noTopRight){
			mCanvas.drawRect(roundRect.right - radius, 0, roundRect.right, radius, paint);
		}
		if(noBottomLeft){
			mCanvas.drawRect(0, roundRect.bottom - radius, radius, roundRect.bottom, paint);
		}
		if(noBottomRight){
			mCanvas.drawRect(roundRect.right - radius, roundRect.bottom - radius, roundRect.right, roundRect.bottom, paint);
		}
		mCanvas.drawRoundRect(roundRect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mCanvas.drawBitmap(source, 0, 0, paint);
		return result;
	}
}
