package com.dalribex.zonghengcx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.dalribex.zonghengcx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zonghengchuxing";
  public static final int VERSION_CODE = 270;
  public static final String VERSION_NAME = "2.7.0";
}
