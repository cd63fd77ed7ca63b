/*
 * Stand-in for React Native's ReactActivity: an activity whose delegate loads the JS app named by
 * getMainComponentName.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only four lifecycle calls reach the delegate; React Native's also forwards back presses, intents
 * and results.
 */
public abstract class ReactActivity extends Activity {
  private final ReactActivityDelegate delegate;

  protected ReactActivity() {
    delegate = createReactActivityDelegate();
  }

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  public ReactDelegate getReactDelegate() {
    return delegate.getReactDelegate();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate.onCreate();
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }
}
