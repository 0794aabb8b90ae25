/*
 * Implements Volley's image cache interface over memory and files on external storage. On a memory
 * miss, getBitmap decodes the file on the caller's thread. putBitmap updates memory at once but
 * writes the PNG file later on a background task, so a file may lag behind memory. Every file path
 * comes from getCacheFile, so reads and writes agree on names.
 */
package com.welvidex.gophar.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Volley图片加载用的两级缓存：内存缓存(所有实例共用一个LruCache)加SD卡上的文件缓存。
 * 取图片时先查内存，再查文件，文件里找到的图片会放回内存。
 */
public class BitmapCacheUtil implements ImageLoader.ImageCache {

    // 内存缓存大小为最大可用内存的1/8
    private static final int MEMORY_CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

    // 文件缓存目录，在SD卡的gophar目录下
    private static final String DISK_CACHE_DIR = "gophar" + File.separator + "imageCache";

    /**
     * The cache is static, so every instance shares it. sizeOf counts bytes, which makes the limit
     * a byte budget: a 64 MB heap gives 8 MB, enough for eight 500x500 ARGB_8888 bitmaps of
     * 1,000,000 bytes each.
     */
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        // On a memory miss the file is decoded; a file that fails to decode leaves bitmap null,
        // and nothing is put in memory.
        File file = getCacheFile(url);
        if (file.exists()) {
            bitmap = readFromFile(file);
            if (bitmap != null) {
                memoryCache.put(url, bitmap);
            }
        }
        return bitmap;
    }

    private static Bitmap readFromFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // decodeStream returns null for data it cannot decode, and getBitmap treats that as a
            // miss.
            return BitmapFactory.decodeStream(in);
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

    @Override
    public void putBitmap(String url, final Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        final File file = getCacheFile(url);
        // 写文件放到后台，不阻塞界面
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                saveToFile(file, bitmap);
                return null;
            }
        }.execute();
    }

    /**
     * 把图片以PNG格式写入缓存文件，写入失败时删除不完整的文件
     */
    private static void saveToFile(File file, Bitmap bitmap) {
        File dir = file.getParentFile();
        // With no directory, the image stays only in the memory cache.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        boolean succ = false;
        try {
            out = new FileOutputStream(file);
            // The quality value 100 is ignored for lossless PNG; a false result from compress
            // marks the write as failed.
            succ = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!succ) {
            file.delete();
        }
    }

    /**
     * 缓存文件以缓存键的MD5命名
     */
    private static File getCacheFile(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), DISK_CACHE_DIR);
        return new File(dir, StringUtil.md5(url));
    }
}
