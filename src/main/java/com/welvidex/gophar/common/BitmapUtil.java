/*
 * Two static helpers that decode an app resource image. One returns a bitmap decoded at two bytes
 * per pixel; the other writes the resource as a PNG file at a given path and then frees the
 * bitmap.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 以最省内存的方式读取本地资源的图片：RGB_565解码，不带透明通道
     *
     * @param context
     * @param resId 图片资源id
     * @return 解码后的图片
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 halves memory compared with ARGB_8888: a 100x100 image takes 20,000 bytes
        // instead of 40,000.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把资源图片(一般是应用的Logo)以PNG格式写入指定文件，供分享时作为本地图片使用
     *
     * @param context
     * @param resId 图片资源id
     * @param path 要写入的文件路径，已存在的内容会被覆盖
     */
    public static void setLogoBitmap(Context context, int resId, String path) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        // A resource that cannot be decoded returns without creating the file.
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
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
            // The bitmap is local to this method, so recycling it here frees its pixels once they
            // are written.
            bitmap.recycle();
        }
    }
}
