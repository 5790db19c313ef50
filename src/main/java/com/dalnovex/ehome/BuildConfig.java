package com.dalnovex.ehome;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalnovex.ehome";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pro";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.1.0";
  public static final boolean offlineVerify = true;
  public static final String bonreeAppKey = "test";
  public static final String bonreeAppConfigUrl = "test";
  public static final String privacyPolicyUrl = "test";
  public static final String connectExceptionUrl = "test";
  public static final String appName = "示例家园release";
  public static final boolean isRelease = true;
  public static final boolean accessCtrl = false;
  public static final int envCtrl = 1;
}
