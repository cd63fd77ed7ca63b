/*
 * Stand-in for React Native's ReactApplication (react-android's bridge and app start need native
 * libraries that no JVM here loads). The Application that hosts React Native hands out its host.
 */
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
