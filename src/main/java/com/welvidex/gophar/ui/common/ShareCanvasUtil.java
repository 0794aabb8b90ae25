package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享图片绘制: copies a background drawable into a bitmap, draws texts and pictures on it and
 * saves it as a PNG file to share. Every coordinate and text size is in the pixels of the
 * background as stored (no density scaling). A point (x, y) is the top-left corner of what is
 * drawn there.
 */
public class ShareCanvasUtil {
	private static final String TAG = "ShareCanvasUtil";

	/** Diameter of the round head picture, in background pixels. */
	private static final int CIRCLE_DIAMETER = 64;

	/** Line height of drawLongText, as a multiple of the text's own line height. */
	private static final float LINE_SPACING = 1.3f;

	private Context context;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;

	/**
	 * @param context
	 * @param backgroundResId 背景图片
	 */
	public ShareCanvasUtil(Context context, int backgroundResId) {
		this.context = context;
		Bitmap background = decodeResource(backgroundResId);
		bitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		background.recycle();
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private Bitmap decodeResource(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * 画圆形图片: the picture centre-cropped to a circle of CIRCLE_DIAMETER whose bounding
	 * square starts at (x, y).
	 */
	public void drawCircleBitmap(Bitmap src, float x, float y) {
		float scale = (float) CIRCLE_DIAMETER / Math.min(src.getWidth(), src.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(x + (CIRCLE_DIAMETER - src.getWidth() * scale) / 2f,
				y + (CIRCLE_DIAMETER - src.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setShader(shader);
		float radius = CIRCLE_DIAMETER / 2f;
		canvas.drawCircle(x + radius, y + radius, radius, circlePaint);
	}

	/**
	 * 画文字: one line whose top-left is at (x, y).
	 */
	public void drawText(String text, float textSize, int color, float x, float y) {
		setTextPaint(textSize, color, Paint.Align.LEFT);
		canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
	}

	/**
	 * 在矩形内画文字: one line in the box (left, top, right, bottom), centred vertically and
	 * placed horizontally by align (LEFT at left, CENTER in the middle, RIGHT at right).
	 */
	public void drawTextWithAlign(String text, float textSize, int color, float left, float top,
			float right, float bottom, Paint.Align align) {
		setTextPaint(textSize, color, align);
		float x;
		if (align == Paint.Align.CENTER) {
			x = (left + right) / 2f;
		} else if (align == Paint.Align.RIGHT) {
			x = right;
		} else {
			x = left;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, x, baseline, paint);
	}

	/**
	 * 画多行文字: wraps the text at width pixels (and at line breaks), first line's top-left at
	 * (x, y).
	 */
	public void drawLongText(String text, float textSize, int color, float x, float y, float width) {
		setTextPaint(textSize, color, Paint.Align.LEFT);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = (fm.descent - fm.ascent) * LINE_SPACING;
		float baseline = y - fm.ascent;
		for (String paragraph : text.split("\n")) {
			int start = 0;
			do {
				int count = paint.breakText(paragraph, start, paragraph.length(), true, width, null);
				// At least one character per line, so a too narrow width still ends.
				if (count <= 0) {
					count = 1;
				}
				int end = Math.min(start + count, paragraph.length());
				canvas.drawText(paragraph, start, end, x, baseline, paint);
				baseline += lineHeight;
				start = end;
			} while (start < paragraph.length());
		}
	}

	/**
	 * 画图片: the drawable resource at its stored size, top-left at (x, y). A resId of 0 draws
	 * nothing.
	 */
	public void drawBitmap(int resId, float x, float y) {
		if (resId == 0) {
			return;
		}
		Bitmap src = decodeResource(resId);
		if (src != null) {
			canvas.drawBitmap(src, x, y, null);
			src.recycle();
		}
	}

	/**
	 * 保存图片: writes the picture as a new PNG file in the external cache (or the internal cache
	 * without one) and returns its path, or null when it cannot be written.
	 */
	public String addGraphToGallery() {
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (dir == null) {
			Log.e(TAG, "获取临时目录失败");
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("share", ".png", dir);
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				Log.e(TAG, "保存分享图片失败");
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "保存分享图片失败", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private void setTextPaint(float textSize, int color, Paint.Align align) {
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setTextAlign(align);
	}
}
