package com.torvero.liangouhunlian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean HOST_DEBUG = false;
  public static final String APPLICATION_ID = "com.torvero.liangouhunlian";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liangou";
  public static final int VERSION_CODE = 2018081301;
  public static final String VERSION_NAME = "1.1.13001";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
