/*
 * Stand-in for the JPush SDK's VoipDataMessage: a VoIP data message as the SDK hands it over.
 */
package cn.jpush.android.api;

public class VoipDataMessage {
  public String messageId;
  public String extraData;
  public int platform;
}
