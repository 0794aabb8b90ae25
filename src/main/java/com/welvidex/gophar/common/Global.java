package com.welvidex.gophar.common;

/**
 * Process-wide version strings. Each stays null until something assigns it.
 */
public class Global {
    // The app version on the server side
    public static String serverVersion;
    // The compatible version of the app
    public static String compatibleVersion;
    // The version of the app
    public static String localVersion;
}
