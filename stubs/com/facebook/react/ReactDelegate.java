/*
 * Stand-in for React Native's ReactDelegate: ties one activity to the Application's host.
 */
package com.facebook.react;

import android.app.Activity;
import com.facebook.react.bridge.ReactApplicationContext;

public class ReactDelegate {
  private final Activity activity;
  private final ReactNativeHost host;

  ReactDelegate(Activity activity) {
    this.activity = activity;
    this.host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
  }

  /**
   * Only starts context creation; React Native's loadApp also builds a root view running the app.
   */
  void loadApp() {
    host.createReactContextInBackground();
  }

  void onHostResume() {
    host.onHostResume(activity);
  }

  void onHostPause() {
    host.onHostPause(activity);
  }

  void onHostDestroy() {
    host.onHostDestroy(activity);
  }

  public ReactApplicationContext getCurrentReactContext() {
    return host.getCurrentReactContext();
  }
}
