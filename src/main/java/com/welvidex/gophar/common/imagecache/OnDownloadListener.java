/*
 * Callbacks for a download's start, progress, finished file and failure.
 */
package com.welvidex.gophar.common.imagecache;

import java.io.File;

public interface OnDownloadListener {
	void onStart();
	void onProgress(int progress);
	void onFinish(File file);
	void onError();
}
