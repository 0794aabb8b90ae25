/*
 * Plays an animated image decoded from a raw resource with android.graphics.Movie, and falls back
 * to plain ImageView drawing when no movie is set. The attribute constructors and setImageResource
 * feed a resource id to loadImage, which decodes it and caches the movie's size and duration. Each
 * onDraw scales and centres the canvas, picks a frame from elapsed uptime, and posts a delayed
 * invalidate, so drawing reschedules itself for as long as a movie is set.
 */
package com.welvidex.gophar.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.welvidex.gophar.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class GifImageView extends ImageView{
	
	
	private Movie movie;
	
	private long startTime;
	
	private int width;
	
	private int height;
	
	private int resourceId;

	/**
	 * Loop length in milliseconds; loadImage never leaves it 0 once a movie is set, so the modulo
	 * in getMovieTime cannot divide by zero.
	 */
	private int duration;
	
	private Handler timeHandler = new Handler();
	
	private Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			invalidate();
		}
	};
	
	/**
	 * This constructor leaves resourceId at 0, so nothing animates until setImageResource is
	 * called.
	 */
	public GifImageView(Context context) {
		super(context);
	}
	
	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifImageView);		
		resourceId = getResourceId(a);
		loadImage();
		// setLayerType exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public GifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void loadImage() {
		if (resourceId != 0) {
			InputStream inputStream = getResources().openRawResource(resourceId);
			try {
				movie = Movie.decodeStream(inputStream);
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (movie != null) {
				width = movie.width();
				height = movie.height();
				duration = movie.duration();
				// A movie that reports zero duration is played as one second long, so redraws are
				// posted every 1000 / 7 = 142 ms.
				if (duration == 0) {
					duration = 1000;
				}
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Super runs first so the plain drawable is always updated, while the movie is reloaded
		// only for a new id; a resource that fails to decode leaves movie null and onDraw falls
		// back to super.
		if (resourceId != resId) {
			resourceId = resId;
			loadImage();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
		} else {
			playMovie(canvas);
			// Schedules the next frame one seventh of the loop later, e.g. about every 100 ms for
			// a 700 ms movie.
			timeHandler.postDelayed(timeRunnable, duration / 7);
		}
	}
	
	private void scaleCanvas(Canvas canvas) {
		float scale;
		float dx = 0;
		float dy = 0;
		// Fits along the axis with the larger movie-to-view ratio and centres on the other. For example, a 200x100
		// movie in a 100x100 view gets scale 0.5 and dy = (100 - 50) / 2 = 25.
		if ((long) width * getHeight() > (long) height * getWidth()) {
			scale = (float) getWidth() / (float) width;
			dy = (getHeight() -  height * scale) / 2;
		} else {
			scale = (float) getHeight() / (float) height;
			dx = (getWidth() - width * scale) / 2;
		}
		canvas.translate(dx, dy);
		canvas.scale(scale, scale);
	}
	
	private int getMovieTime() {
		long now = SystemClock.uptimeMillis();
		// The clock starts at the first drawn frame, and the remainder loops playback: 2500 ms
		// after start with a 1000 ms duration gives frame time 500.
		if (startTime == 0) {
			startTime = now;
		}
		return (int) ((now - startTime) % duration);
	}

	private void playMovie(Canvas canvas) {
		scaleCanvas(canvas);
		movie.setTime(getMovieTime());
		movie.draw(canvas, 0, 0);
	}
	
	/**
	 * Reads by reflection the TypedValue in TypedArray's private mValue field and returns its
	 * resourceId; any exception yields 0, which loadImage treats as no image. The array is
	 * recycled in every case, so it must not be used afterwards.
	 */
	private int getResourceId(TypedArray typedArray) {
		try {
			Field mValue = TypedArray.class.getDeclaredField("mValue");
			mValue.setAccessible(true);
			TypedValue typedValueObject = (TypedValue) mValue.get(typedArray);
			return typedValueObject.resourceId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (typedArray != null) {
				typedArray.recycle();
			}
		}
		return 0;
	}
	
}
