/*
 * Callbacks that set a loaded bitmap on an ImageView or report failure.
 */
package com.welvidex.gophar.common.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnHandleCacheListener {
	void onError(ImageView view);
	void onSetImage(ImageView view, Bitmap bitmap);
}
