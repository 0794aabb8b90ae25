package com.welvidex.gophar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvidex.gophar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "D";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "2.4.6.1020";
}
