package com.torvero.liangouhunlian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name is the application ID plus ".permission.JPUSH_MESSAGE".
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torvero.liangouhunlian.permission.JPUSH_MESSAGE";
  }
}
