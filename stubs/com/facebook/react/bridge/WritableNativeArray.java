/*
 * Stand-in for React Native's WritableNativeArray, held in Java instead of native memory. Its
 * text form is the JSON that JS would see.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import org.json.JSONArray;

public class WritableNativeArray implements WritableArray {
  private final ArrayList<WritableMap> maps = new ArrayList<>();

  @Override
  public void pushMap(WritableMap map) {
    maps.add(map);
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> list = new ArrayList<>();
    for (WritableMap map : maps) list.add(map.toHashMap());
    return list;
  }

  @Override
  public String toString() {
    return new JSONArray(toArrayList()).toString();
  }
}
