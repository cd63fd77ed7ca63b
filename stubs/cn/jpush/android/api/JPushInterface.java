/*
 * Stand-in for the JPush SDK's JPushInterface (the Android SDK is not served). No push server is
 * reached: it keeps what the app hands it (init, the alias with its sequence number, the badge),
 * reports no connection and no registration id of its own; ids reach the app through
 * JPushMessageReceiver.onRegister, as the SDK calls it. Notification state is read from the device.
 */
package cn.jpush.android.api;

import android.content.Context;
import androidx.core.app.NotificationManagerCompat;

public final class JPushInterface {
  private static volatile int initCount;
  private static volatile String alias;
  private static volatile int aliasSequence;
  private static volatile int badgeNumber;

  private JPushInterface() {}

  public static void setDebugMode(boolean debug) {}

  /** Vendor push channels need their own SDKs, which the stand-in doesn't have. */
  public static void setThirdPushEnable(Context context, boolean enable) {}

  public static synchronized void init(Context context) {
    initCount++;
  }

  /** Push is never stopped here (the app calls no stopPush), so there is nothing to resume. */
  public static void resumePush(Context context) {}

  public static boolean isPushStopped(Context context) {
    return false;
  }

  public static String getRegistrationID(Context context) {
    return "";
  }

  public static boolean getConnectionState(Context context) {
    return false;
  }

  /** 1 when the app may post notifications, else 0, as the SDK reports it. */
  public static int isNotificationEnabled(Context context) {
    return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
  }

  public static synchronized void setAlias(Context context, int sequence, String alias) {
    JPushInterface.alias = alias;
    aliasSequence = sequence;
  }

  public static synchronized void deleteAlias(Context context, int sequence) {
    alias = null;
    aliasSequence = sequence;
  }

  public static void setBadgeNumber(Context context, int number) {
    badgeNumber = number;
  }

  public static int getInitCount() {
    return initCount;
  }

  public static String getAlias() {
    return alias;
  }

  public static int getAliasSequence() {
    return aliasSequence;
  }

  public static int getBadgeNumber() {
    return badgeNumber;
  }
}
