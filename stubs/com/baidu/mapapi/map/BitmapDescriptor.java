/* Stand-in for the Baidu map SDK (not served by any registry): a marker image, either a bitmap or
   a drawable resource id. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
