/*
 * Backs ImageWorker with an optional LRU memory cache, sized in bytes and keyed by address, and a
 * directory of files named from the address hash. The files hold the downloaded bytes as received.
 * Only decodeBitmapFromFile scales them: it reads the bounds first, then decodes with a
 * power-of-two sample size taken from the target width and height.
 */
package com.welvidex.gophar.common.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.welvidex.gophar.common.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缓存：可选的内存缓存，加上应用缓存目录下按名称区分的文件缓存(保存下载的原始文件)。
 * 从文件解码时按参数里的目标宽高缩小采样。
 */
public class ImageCache {

	/**
	 * 缓存参数
	 */
	public static class ImageCacheParams {
		/** 解码的目标宽度(px)，0表示不缩小 */
		public int reqWidth = 0;
		/** 解码的目标高度(px)，0表示不缩小 */
		public int reqHeight = 0;
		/** 是否使用内存缓存 */
		public boolean memoryCacheEnabled = true;
	}

	private ImageCacheParams mParams;
	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	/**
	 * @param context
	 * @param uniqueName 文件缓存的子目录名
	 * @param params 缓存参数
	 */
	public ImageCache(Context context, String uniqueName, ImageCacheParams params) {
		mParams = params;
		// The external cache is preferred; getExternalCacheDir returns null when shared storage is
		// unavailable, and the internal cache directory is used then.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		mDiskCacheDir = new File(cacheDir, uniqueName);
		if (params.memoryCacheEnabled) {
			// 内存缓存大小为最大可用内存的1/8
			int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
			// Left null when memory caching is off; both memory methods check for that.
			mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
	}

	/**
	 * 从内存缓存取图片，没有或未启用内存缓存时返回null
	 */
	public Bitmap getBitmapFromMemCache(String url) {
		if (mMemoryCache == null) {
			return null;
		}
		return mMemoryCache.get(url);
	}

	/**
	 * 放入内存缓存，未启用内存缓存时不做任何事
	 */
	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (mMemoryCache != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * 地址对应的缓存文件(不一定存在)，文件名为地址的MD5
	 */
	public File getCacheFile(String url) {
		// Creates the directory as a side effect, so a caller can write the returned file at once.
		if (!mDiskCacheDir.exists()) {
			mDiskCacheDir.mkdirs();
		}
		return new File(mDiskCacheDir, StringUtil.md5(url));
	}

	/**
	 * 从文件解码图片，按目标宽高以2的幂缩小采样
	 *
	 * @return 解码失败时返回null
	 */
	public Bitmap decodeBitmapFromFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated. A file that cannot be read leaves sizes that give a sample size of 1 and a
		// null result from the second decode.
		decodeFile(file, options);
		options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
		options.inJustDecodeBounds = false;
		return decodeFile(file, options);
	}

	private static Bitmap decodeFile(File file, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 采样率取使宽高都不小于目标宽高的最大的2的幂
	 */
	private int calculateInSampleSize(int width, int height) {
		int inSampleSize = 1;
		// A zero or negative target, the default, turns scaling off.
		if (mParams.reqWidth <= 0 || mParams.reqHeight <= 0) {
			return inSampleSize;
		}
		// For a 2000x1500 image with a 400x300 target, the size doubles to 2, then to 4 (500x375),
		// and stops there, since 8 would give 250x187, below the target.
		while ((height / (inSampleSize * 2)) >= mParams.reqHeight
				&& (width / (inSampleSize * 2)) >= mParams.reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
