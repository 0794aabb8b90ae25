/*
 * Shows one image, fetched from the URL in the "PicUrl" intent extra, in a PhotoView, with a
 * progress bar visible while it loads. The screen size is handed to the image worker as the
 * requested bitmap size, with the memory cache turned off.
 */
package com.welvidex.gophar.ui.common;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.welvidex.gophar.R;
import com.welvidex.gophar.common.imagecache.ImageCache;
import com.welvidex.gophar.common.imagecache.ImageWorker;
import com.welvidex.gophar.ui.common.photoview.PhotoView;

/**
 * 加载原图的页面
 */
public class LoadPictureActivity extends Activity {

	private static final String TAG = "LoadPictureActivity";

	private ImageWorker mImageWorker;

	private PhotoView mImageView;

	private ProgressBar mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_load_picture_activity);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// reqHeight and reqWidth take the full display size in pixels, e.g. 1080 by 1920 on such a
		// screen, so the requested bitmap matches the screen.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
		cacheParams.reqHeight = height;
		cacheParams.reqWidth = width;
		cacheParams.memoryCacheEnabled = false;
		mImageWorker = ImageWorker.newInstance(this);
		// The parameters are registered under TAG, and this must happen before loadBitmap is
		// called.
		mImageWorker.addParams(TAG, cacheParams);

		mImageView = (PhotoView) findViewById(R.id.imageView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		String url = getIntent().getStringExtra("PicUrl");
		// The listener only toggles the progress bar: it is shown when loading starts and removed
		// from layout once the image has loaded.
		mImageWorker.loadBitmap(url, mImageView, new ImageWorker.OnImageLoadedListener() {
			@Override
			public void onImageLoadingStarted() {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onImageLoaded() {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
	
}
