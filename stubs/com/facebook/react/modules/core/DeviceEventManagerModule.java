/*
 * Stand-in for React Native's DeviceEventManagerModule: native code sends events to JS through
 * its RCTDeviceEventEmitter, which ReactApplicationContext.getJSModule hands out.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  public interface RCTDeviceEventEmitter {
    void emit(String eventName, Object data);
  }
}
