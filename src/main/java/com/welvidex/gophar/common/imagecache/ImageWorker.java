/*
 * newInstance builds a worker around the application context, addParams creates its ImageCache,
 * and loadBitmap then serves each request from memory at once or through a BitmapWorkerTask. The
 * task downloads into the cache directory when no file exists, decodes off the main thread, caches
 * the result in memory and shows it only if the view still wants that address. mRequests is the
 * state shared between loadBitmap and every pending task.
 */
package com.welvidex.gophar.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按地址把网络图片加载到ImageView：先查内存缓存，再查文件缓存，都没有时下载到文件缓存，
 * 然后在后台按缓存参数解码，显示到ImageView。
 */
public class ImageWorker {

	private static final String TAG = "ImageWorker";

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 加载过程的回调，都在主线程调用
	 */
	public interface OnImageLoadedListener {
		/** 需要从文件或网络加载时，开始加载前调用 */
		void onImageLoadingStarted();

		/** 加载结束时调用，加载失败时也会调用 */
		void onImageLoaded();
	}

	private Context mContext;
	private ImageCache mImageCache;
	// 每个ImageView最后一次请求的地址，较早请求的结果回来时不再显示
	private Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	private ImageWorker(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ImageWorker newInstance(Context context) {
		return new ImageWorker(context);
	}

	/**
	 * 设置缓存参数，tag作为文件缓存的目录名。之后的加载都使用这组参数。
	 */
	public void addParams(String tag, ImageCache.ImageCacheParams params) {
		// Tasks read mImageCache when they run, so calling this again also changes the cache that
		// pending loads use.
		mImageCache = new ImageCache(mContext, tag, params);
	}

	/**
	 * 加载图片到ImageView。必须先调用addParams。
	 */
	public void loadBitmap(String url, ImageView imageView, OnImageLoadedListener listener) {
		// The address is recorded before any lookup, so that a task still running for an older
		// address sees that its result is stale.
		mRequests.put(imageView, url);
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (listener != null) {
				listener.onImageLoaded();
			}
			return;
		}
		if (listener != null) {
			listener.onImageLoadingStarted();
		}
		// On a miss, the view keeps whatever it showed until the task finishes.
		new BitmapWorkerTask(url, imageView, listener).execute();
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;
		private OnImageLoadedListener listener;

		BitmapWorkerTask(String url, ImageView imageView, OnImageLoadedListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = mImageCache.getCacheFile(url);
			// A file already present is used without checking its age or asking the network.
			if (!file.exists() && !download(url, file)) {
				return null;
			}
			Bitmap bitmap = mImageCache.decodeBitmapFromFile(file);
			if (bitmap == null) {
				// 文件无法解码，删除以便下次重新下载
				file.delete();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// The bitmap is cached even when the view has moved on, so a later request for it
				// hits memory.
				mImageCache.addBitmapToMemCache(url, bitmap);
				if (url.equals(mRequests.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				Log.e(TAG, "加载图片失败:" + url);
			}
			// The listener runs on success, on failure and on stale results alike, so each started
			// load gets one onImageLoaded.
			if (listener != null) {
				listener.onImageLoaded();
			}
		}
	}

	/**
	 * 下载到临时文件，完成后改名为缓存文件，避免留下不完整的缓存文件
	 *
	 * @return 是否下载成功
	 */
	private static boolean download(String url, File file) {
		// The temporary file sits beside the cache file, so renameTo stays within one directory.
		File tmpFile = new File(file.getAbsolutePath() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean succ = false;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 leaves succ false, and the temporary file is then deleted.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = connection.getInputStream();
				out = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				succ = true;
			}
		} catch (IOException e) {
			Log.e(TAG, "下载图片失败:" + url, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close may mean lost bytes, so the download counts as failed.
					succ = false;
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (succ) {
			succ = tmpFile.renameTo(file);
		}
		if (!succ) {
			tmpFile.delete();
		}
		return succ;
	}
}
