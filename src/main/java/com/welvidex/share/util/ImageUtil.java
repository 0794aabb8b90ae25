/*
 * Loads image files into downsampled bitmaps and turns them into small JPEG byte arrays. Each path
 * decodes once with inJustDecodeBounds to read dimensions without allocating pixels, picks an
 * inSampleSize, and decodes again. getLocalBitmap bases the sample size on the image height.
 * compressBitmap uses createThumbnail to bound the shorter side near 200, crops a centered square,
 * scales it to 200 by 200, and writes a JPEG at quality 80. It returns an empty array when
 * decoding fails, an exception occurs, or the JPEG exceeds 32768 bytes.
 */
package com.welvidex.share.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class ImageUtil {

    /**
     * 根据路径获取Bitmap
     * @param pathStr  图片文件路径
     * @return Bitmap对象 (如果路径错误，会抛出异常)
     */
    public static Bitmap getLocalBitmap(String pathStr) {
        //options为一个参数化， inJustDecodeBounds属性设置为true将不为图片分配内存。
        BitmapFactory.Options options = new BitmapFactory.Options();
       //吧options.inJustDecodeBounds设置为true，解码器将返回null（没有位图），但他会设置好outWidth、outHeight及outMimeType。此技术允许你在构造Bitmap之前先读取图片的边界与格式
        options.inJustDecodeBounds = true;
        //解码出Bitmap对象，但是并不把它加载到内存中，只是将宽度高度赋值给options.outwidth,options.outHeight
        BitmapFactory.decodeFile(pathStr,options);
        // This must be reset before the second decode, or decodeFile would again return no bitmap.
        options.inJustDecodeBounds = false;
        //计算压缩参数
        final int maxSize = 320;
        int outHeight = options.outHeight;
        int inSampleSize = 1;
        if(outHeight > maxSize){
            // Example: height 1000 gives 1000 / 320.0 = 3.125, truncated to 3; the decoder may
            // round this down to a power of two, so the effective factor can be 2.
            inSampleSize = (int)(outHeight / (float) maxSize);
        }
        // Heights at or below 320 keep a sample size of 1, so the image is loaded at full size.
        inSampleSize = inSampleSize < 1?1:inSampleSize;
        options.inSampleSize = inSampleSize;//设置响应压缩参数
        //设置完成后加载到内存中
        Bitmap bitmap = BitmapFactory.decodeFile(pathStr,options);
        //test
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        System.out.println(width + " "+height);
        return bitmap;
    }
	
	/**
	 * 生成缩略图
	 * @param path		图片文件路径
	 * @param maxSize	最大尺寸
	 * @return			缩略图
	 */
	private static Bitmap createThumbnail(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Uses the shorter side; for 1600x1200 with maxSize 200, 1200 / 200 gives a sample size of
        // 6.
        int originalSize = (options.outHeight > options.outWidth) ? options.outWidth
                : options.outHeight;
        if(originalSize > maxSize) {
        	options.inSampleSize = originalSize / maxSize;			
        }
        
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
	
	/**
	 * 读取图片文件，并转换成最大尺寸为200的正方形字节数组
	 * @param path		图片文件路径
	 * @return			图片字节数组
	 */
	public static byte[] compressBitmap(String path) {
		Bitmap thumbnail = createThumbnail(path, 200);
        if (thumbnail == null) {
        	// An empty array signals failure to the caller instead of null.
        	return "".getBytes();
        }
        
        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();
        
        Matrix matrix = new Matrix();
        
        int cutCoordinateX = 0;
        int cutCoordinateY = 0;
        // Center crop example: a 400x300 thumbnail gets an x offset of 50 and becomes a 300x300
        // square.
        if (width > height) {
        	cutCoordinateX = (width-height)/2;
        	width = height;
        } else {
        	cutCoordinateY = (height-width)/2;
        	height = width;
        }
        
        // Maps the square's side to 200 pixels: side 300 gives about 0.667, and a side under 200
        // gives a factor above 1, which enlarges the image.
        float scaleHeight = 200.0f/height;
        float scaleWidth = scaleHeight;
		ByteArrayOutputStream baos = null;
		try {
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap retBitmap = Bitmap.createBitmap(thumbnail, cutCoordinateX, cutCoordinateY, width, height, matrix, true);
			
			baos = new ByteArrayOutputStream();
			retBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);

			// Both bitmaps can be recycled here because the JPEG bytes are already in the stream.
			thumbnail.recycle();
			retBitmap.recycle();
			
			// Output over 32768 bytes is rejected with an empty array rather than returned.
			if(baos.toByteArray().length > 32768) {
				return "".getBytes();
			}
			
			return baos.toByteArray();
		} catch (Exception e) {
			return "".getBytes();
		} finally {
			try {
				if (baos != null)
					baos.close();
			} catch (Exception e) {
			}
		}
	}
}
