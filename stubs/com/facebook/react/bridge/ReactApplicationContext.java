/*
 * Stand-in for React Native's ReactApplicationContext. It holds the native modules that JS
 * reaches (getNativeModule), the activity that the host last resumed (getCurrentActivity), and
 * the JS side of RCTDeviceEventEmitter: each event that native code emits is printed and kept, in
 * order, in getJSEvents, as the JS listeners received it.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
  /** One event as JS received it. */
  public static final class JSEvent {
    public final String name;
    public final Object data;

    JSEvent(String name, Object data) {
      this.name = name;
      this.data = data;
    }
  }

  private final List<NativeModule> nativeModules = new ArrayList<>();
  private final List<JSEvent> jsEvents = Collections.synchronizedList(new ArrayList<>());
  private final RCTDeviceEventEmitter eventEmitter =
      (eventName, data) -> {
        System.out.println("JS <- " + eventName + " " + data);
        jsEvents.add(new JSEvent(eventName, data));
      };
  private volatile Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public void addNativeModules(List<NativeModule> modules) {
    nativeModules.addAll(modules);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
    for (NativeModule module : nativeModules) {
      if (moduleClass.isInstance(module)) return moduleClass.cast(module);
    }
    return null;
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(eventEmitter);
  }

  public List<JSEvent> getJSEvents() {
    return jsEvents;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
  }

  public void onHostDestroy() {
    currentActivity = null;
  }
}
