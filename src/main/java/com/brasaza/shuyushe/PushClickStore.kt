/*
 * Keeps a bounded queue of notification-click payloads as one JSON array string in private
 * SharedPreferences, so clicks can be read after the fact. append replaces any entry with the same
 * key and keeps the newest 20, consume returns everything and clears the queue, and remove drops
 * one key. All three are synchronized on the object, so their read-modify-write steps do not
 * interleave.
 */
package com.brasaza.shuyushe

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object PushClickStore {
  private const val PREFS = "push_click_events"
  private const val KEY_EVENTS = "pending_events"
  private const val MAX_EVENTS = 20
  private const val MAX_PAYLOAD_LENGTH = 16 * 1024

  @Synchronized
  fun append(context: Context, key: String, payload: String) {
    // Keys are cut to 256 chars and payloads to 16384; if either is blank afterwards, nothing is
    // stored.
    val normalizedKey = key.take(256)
    val normalizedPayload = payload.take(MAX_PAYLOAD_LENGTH)
    if (normalizedKey.isBlank() || normalizedPayload.isBlank()) return
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val existing = parse(prefs.getString(KEY_EVENTS, null))
    // Dropping earlier entries with the same key moves a re-clicked notification to the newest
    // position instead of duplicating it; entries that are not JSON objects are dropped too.
    val sameKeyRemoved = JSONArray()
    for (index in 0 until existing.length()) {
      val event = existing.optJSONObject(index)
      if (event != null && event.optString("key") != normalizedKey) {
        sameKeyRemoved.put(event)
      }
    }
    sameKeyRemoved.put(
      JSONObject()
        .put("key", normalizedKey)
        .put("payload", normalizedPayload)
        .put("timestamp", System.currentTimeMillis())
    )
    val bounded = JSONArray()
    // Only the last MAX_EVENTS entries are kept; with 21 entries the loop starts at index 1 and
    // the oldest is dropped.
    for (index in maxOf(0, sameKeyRemoved.length() - MAX_EVENTS) until sameKeyRemoved.length()) {
      bounded.put(sameKeyRemoved.opt(index))
    }
    prefs.edit().putString(KEY_EVENTS, bounded.toString()).apply()
  }

  @Synchronized
  fun consume(context: Context): JSONArray {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val payload = parse(prefs.getString(KEY_EVENTS, null))
    // The queue is cleared even when it was empty or unreadable, so each stored event is returned
    // by one consume only.
    prefs.edit().remove(KEY_EVENTS).apply()
    return payload
  }

  @Synchronized
  fun remove(context: Context, key: String) {
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val existing = parse(prefs.getString(KEY_EVENTS, null))
    val retained = JSONArray()
    for (index in 0 until existing.length()) {
      val event = existing.optJSONObject(index)
      if (event != null && event.optString("key") != key) {
        retained.put(event)
      }
    }
    prefs.edit().putString(KEY_EVENTS, retained.toString()).apply()
  }

  private fun parse(raw: String?): JSONArray {
    // Missing, blank or malformed stored text is treated as an empty queue, so a corrupt value is
    // overwritten on the next write.
    return try {
      if (raw.isNullOrBlank()) JSONArray() else JSONArray(raw)
    } catch (_: Exception) {
      JSONArray()
    }
  }
}
