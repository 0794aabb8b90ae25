/* Stand-in for the Baidu map SDK (not served by any registry): SDK start-up. There is no native
   engine or key check to start, so this does nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
