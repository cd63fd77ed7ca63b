package com.brasaza.shuyushe;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.brasaza.shuyushe";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.6.4";
  public static final String ALI_ONE_KEY_LOGIN_SCHEME_CODE = "YOUR_ALI_ONE_KEY_LOGIN_SCHEME_CODE";
  public static final String ALI_ONE_KEY_LOGIN_SECRET = "YOUR_ALI_ONE_KEY_LOGIN_SECRET";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 10;
  public static final String XIAOMI_CALL_CHANNEL_ID = "158387";
  public static final String XIAOMI_GROUP_CHANNEL_ID = "158386";
  public static final String XIAOMI_PRIVATE_CHANNEL_ID = "158385";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
