/*
 * Stand-in for the JPush SDK's JPushMessageReceiver. The SDK's own service turns what its server
 * sends into these callbacks; no such service runs here, so the broadcast itself carries nothing
 * and the callbacks are called as the SDK calls them.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.api.VoipDataMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {}

  public void onRegister(Context context, String registrationId) {}

  public void onMessage(Context context, CustomMessage message) {}

  public void onNotifyMessageArrived(Context context, NotificationMessage message) {}

  public void onNotifyMessageOpened(Context context, NotificationMessage message) {}

  public void onVoipMessage(Context context, VoipDataMessage message) {}
}
