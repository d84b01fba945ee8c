package com.zenmenia.mobilecustomer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenmenia.mobilecustomer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Product";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "3.3.0";
}
