/*
 * Stand-in for React Native's WritableArray: a list that crosses the bridge to JS.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
  void pushMap(WritableMap map);

  ArrayList<Object> toArrayList();
}
