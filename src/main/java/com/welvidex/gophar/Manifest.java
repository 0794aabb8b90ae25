/*
 * Holds permission name strings: one platform permission and one scoped to this app's package.
 */
package com.welvidex.gophar;

public final class Manifest {
    public static final class permission {
        public static final String HARDWARE_TEST = "android.permission.HARDWARE_TEST";
        public static final String JPUSH_MESSAGE = "com.welvidex.gophar.permission.JPUSH_MESSAGE";
    }
}
