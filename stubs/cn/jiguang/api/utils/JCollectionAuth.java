/*
 * Stand-in for the JPush SDK's JCollectionAuth (the Android SDK is not served). The stand-in
 * collects no device data, so the consent it is given changes nothing.
 */
package cn.jiguang.api.utils;

import android.content.Context;

public final class JCollectionAuth {
  private JCollectionAuth() {}

  public static void setAuth(Context context, boolean auth) {}
}
