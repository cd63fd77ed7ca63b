/*
 * Stand-in for React Native's ReactNativeHost and the instance manager behind it. It does the
 * host's part plainly: when an activity loads the app, it creates the ReactApplicationContext on a
 * later turn of the main looper (React Native does it in the background), gives it the modules of
 * its packages, and tells it which activity is resumed. No JS engine runs: what JS receives is
 * kept by the context.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext currentReactContext;
  private Activity resumedActivity;
  private boolean creating;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public ReactApplicationContext getCurrentReactContext() {
    return currentReactContext;
  }

  void createReactContextInBackground() {
    if (creating) return;
    creating = true;
    new Handler(Looper.getMainLooper()).post(() -> {
      ReactApplicationContext context = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        context.addNativeModules(reactPackage.createNativeModules(context));
      }
      currentReactContext = context;
      if (resumedActivity != null) context.onHostResume(resumedActivity);
    });
  }

  void onHostResume(Activity activity) {
    resumedActivity = activity;
    if (currentReactContext != null) currentReactContext.onHostResume(activity);
  }

  void onHostPause(Activity activity) {
    if (resumedActivity == activity) resumedActivity = null;
  }

  void onHostDestroy(Activity activity) {
    if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
      currentReactContext.onHostDestroy();
    }
  }
}
