package com.mivetor.buildnet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.mivetor.buildnet";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10600;
  public static final String VERSION_NAME = "1.6.0";
  public static final String APP_BASE_URL = "https://portal.example/android20210409/index.html";
  public static final String BASE_URL = "https://portal.example/";
}
