/*
 * Turns a string into a square black-and-white QR bitmap and stamps the logo resource given to the
 * constructor in its centre. craeteQRCODE encodes with UTF-8, the highest error correction and a
 * one-module margin, copies the matrix into an ARGB_8888 bitmap, then calls addLogo to draw over
 * that bitmap in place.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成器：生成黑白二维码图片，并在中间放上Logo
 */
public class DimensionCodeCreator {

    private static final String TAG = "DimensionCodeCreator";

    // 二维码边长(px)
    private static final int QR_SIZE = 500;
    // Logo边长占二维码边长的比例
    private static final int LOGO_SCALE = 5;

    private Context context;
    private int logoResId;

    /**
     * @param context
     * @param logoResId 放在二维码中间的Logo图片资源id
     */
    public DimensionCodeCreator(Context context, int logoResId) {
        this.context = context;
        this.logoResId = logoResId;
    }

    /**
     * 生成二维码
     *
     * @param content 二维码内容
     * @return 二维码图片，内容无法编码时返回null
     */
    public Bitmap craeteQRCODE(String content) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 高容错级别，中间被Logo遮住的部分仍能识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            Log.e(TAG, "生成二维码失败", e);
            return null;
        }
        // The size is read from the matrix rather than taken from QR_SIZE, since the writer may
        // return a matrix larger than the one requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are row-major at index y*width+x, matching the stride width passed to
                // setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // createBitmap with a config returns a mutable bitmap, which the Canvas in addLogo needs
        // in order to draw on it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        addLogo(bitmap);
        return bitmap;
    }

    /**
     * 在二维码中间画上Logo
     */
    private void addLogo(Bitmap qrBitmap) {
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoResId);
        if (logo == null) {
            return;
        }
        // For a 500px code, logoSize is 100 and left and top are both 200, so the logo fills 200
        // to 300 on both axes and is scaled to that square whatever its own size.
        int logoSize = qrBitmap.getWidth() / LOGO_SCALE;
        int left = (qrBitmap.getWidth() - logoSize) / 2;
        int top = (qrBitmap.getHeight() - logoSize) / 2;
        Canvas canvas = new Canvas(qrBitmap);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        // The logo is recycled after drawing, so each call decodes it again.
        logo.recycle();
    }
}
