/*
 * Stand-in for React Native's ReactContextBaseJavaModule: a native module made for one React
 * context.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}
}
