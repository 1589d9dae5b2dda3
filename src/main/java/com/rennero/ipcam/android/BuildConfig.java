package com.rennero.ipcam.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.rennero.ipcam.android";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "domestic";
  public static final int VERSION_CODE = 302;
  public static final String VERSION_NAME = "2.1.25";
  public static final String AD_SDK_TYPE = "DOMESTIC";
}
