/*
 * Stand-in for React Native's ReactActivityDelegate: loads the main component when the activity
 * is created and passes the activity's lifecycle on to the host.
 */
package com.facebook.react;

public class ReactActivityDelegate {
  private final ReactActivity activity;
  private final String mainComponentName;
  private ReactDelegate reactDelegate;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  void onCreate() {
    reactDelegate = new ReactDelegate(activity);
    System.out.println("React Native: loading " + mainComponentName);
    reactDelegate.loadApp();
  }

  void onResume() {
    reactDelegate.onHostResume();
  }

  void onPause() {
    reactDelegate.onHostPause();
  }

  void onDestroy() {
    reactDelegate.onHostDestroy();
  }

  ReactDelegate getReactDelegate() {
    return reactDelegate;
  }
}
