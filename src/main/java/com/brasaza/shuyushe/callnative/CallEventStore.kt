/*
 * Keeps a small JSON queue of call actions in private SharedPreferences. append adds a timestamped
 * event, consume returns the whole queue and clears it, and removeFirstMatching drops one matching
 * entry. Each method reads, rewrites and saves the full array, and all are synchronized on the
 * object so their read-modify-write steps never interleave.
 */
package com.brasaza.shuyushe.callnative

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * 暂存来电通知上的操作事件，等待 JS 侧读取。
 */
object CallEventStore {
    private const val PREFS = "call_native_events"
    private const val KEY_EVENTS = "pending_events"
    private const val MAX_EVENTS = 20

    @Synchronized
    fun append(context: Context, action: String, callId: String) {
        // Values are cut to 40 and 128 characters before the blank check, so an over-long value is
        // stored shortened rather than refused.
        val safeAction = action.take(40)
        val safeCallId = callId.take(128)
        if (safeAction.isBlank() || safeCallId.isBlank()) {
            return
        }

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val events = parse(prefs.getString(KEY_EVENTS, null))
        val now = System.currentTimeMillis()
        // On an empty array the index is -1 and optJSONObject returns null, so the duplicate check
        // is skipped.
        val lastEvent = events.optJSONObject(events.length() - 1)
        // 2 秒内重复的同一事件只记一次。
        if (
            lastEvent != null &&
            lastEvent.optString("action") == safeAction &&
            lastEvent.optString("call_id") == safeCallId &&
            now - lastEvent.optLong("timestamp") < 2_000
        ) {
            return
        }

        events.put(
            JSONObject()
                .put("action", safeAction)
                .put("call_id", safeCallId)
                .put("timestamp", now),
        )

        // 队列只保留最近事件，避免很久没消费时无限增长。
        val trimmed = JSONArray()
        // Only the newest MAX_EVENTS entries are kept. With 21 events the loop starts at index 1
        // and drops the oldest one.
        for (index in maxOf(0, events.length() - MAX_EVENTS) until events.length()) {
            trimmed.put(events[index])
        }
        prefs.edit().putString(KEY_EVENTS, trimmed.toString()).apply()
    }

    @Synchronized
    fun consume(context: Context): JSONArray {
        // 读取并清空放在同一个同步块里，避免并发线程拿到同一批事件。
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val events = parse(prefs.getString(KEY_EVENTS, null))
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next call already sees an empty queue.
        prefs.edit().remove(KEY_EVENTS).apply()
        return events
    }

    @Synchronized
    fun removeFirstMatching(context: Context, action: String, callId: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val events = parse(prefs.getString(KEY_EVENTS, null))
        val remaining = JSONArray()
        var removed = false
        // Entries that are not JSON objects are also left out of the rewritten array.
        for (index in 0 until events.length()) {
            val event = events.optJSONObject(index)
            if (
                !removed &&
                event != null &&
                event.optString("action") == action &&
                event.optString("call_id") == callId
            ) {
                removed = true
                continue
            }
            if (event != null) {
                remaining.put(event)
            }
        }
        prefs.edit().putString(KEY_EVENTS, remaining.toString()).apply()
    }

    private fun parse(raw: String?): JSONArray {
        return try {
            // Unreadable or non-array text yields an empty array instead of throwing, and the next
            // write replaces the bad stored value.
            if (raw.isNullOrBlank()) JSONArray() else JSONArray(raw)
        } catch (_: Exception) {
            JSONArray()
        }
    }
}
