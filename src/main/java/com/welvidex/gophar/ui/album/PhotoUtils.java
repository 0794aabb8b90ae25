package com.welvidex.gophar.ui.album;

import android.media.ExifInterface;

/**
 * Picture helpers of the album.
 */
public class PhotoUtils {

    /**
     * How far the picture at path is turned, in degrees (0, 90, 180 or 270), from its EXIF
     * orientation; 0 when it has none or can't be read.
     */
    public static int getOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
