/*
 * Calls CallEventStore and PushClickStore directly on app's SharedPreferences, with no activity
 * launched. It checks how each store handles repeats, its 20-entry cap, values that are too long
 * or blank, and removal. consume returns a queue and empties it, so each block of appends is
 * checked on its own.
 */
package com.brasaza.shuyushe

import android.content.Context
import com.brasaza.shuyushe.TestApp.app
import com.brasaza.shuyushe.callnative.CallEventStore
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {
  /**
   * commit writes synchronously, so the next store call reads this raw text.
   */
  private fun stored(text: String) =
      app.getSharedPreferences("call_native_events", Context.MODE_PRIVATE)
          .edit().putString("pending_events", text).commit()

  /**
   * Collects one string field from every object in the array, in order.
   */
  private fun JSONArray.values(name: String) = List(length()) { getJSONObject(it).getString(name) }

  @Test
  fun `CallEventStore keeps a repeat within 2 s once, the newest 20, cut values, and reads bad text as empty`() {
    // Text that is not JSON reads as an empty queue, and the next append replaces it.
    stored("not json")
    CallEventStore.append(app, "answer", "c1")
    CallEventStore.append(app, "answer", "c1")
    // The second identical append, within 2 s of the first, is dropped.
    assertEquals(listOf("c1"), CallEventStore.consume(app).values("call_id"))

    // An entry 2.5 s old is outside the 2 s window, so the same event is stored again.
    val old = System.currentTimeMillis() - 2_500
    stored("""[{"action":"answer","call_id":"c1","timestamp":$old}]""")
    CallEventStore.append(app, "answer", "c1")
    assertEquals(2, CallEventStore.consume(app).length())

    CallEventStore.append(app, "a".repeat(50), "i".repeat(200))
    val cut = CallEventStore.consume(app).getJSONObject(0)
    // The action is cut to 40 characters and the call id to 128.
    assertEquals(40 to 128, cut.getString("action").length to cut.getString("call_id").length)

    (1..25).forEach { CallEventStore.append(app, "reject", "c$it") }
    // 25 appends leave the newest 20, c6 through c25.
    assertEquals((6..25).map { "c$it" }, CallEventStore.consume(app).values("call_id"))
  }

  @Test
  fun `CallEventStore removeFirstMatching removes only the first match`() {
    CallEventStore.append(app, "answer", "c1")
    CallEventStore.append(app, "reject", "c2")
    CallEventStore.append(app, "answer", "c1")
    CallEventStore.removeFirstMatching(app, "answer", "c1")
    // Only the first answer c1 is removed; the later identical one stays after c2.
    assertEquals(listOf("c2", "c1"), CallEventStore.consume(app).values("call_id"))
  }

  @Test
  fun `PushClickStore moves a re-appended key to the end, keeps the newest 20, refuses blanks, removes by key`() {
    PushClickStore.append(app, "k1", "p1")
    PushClickStore.append(app, "k2", "p2")
    // Re-adding k1 drops its older entry and puts the new payload at the end.
    PushClickStore.append(app, "k1", "p3")
    // A blank key or a blank payload is not stored.
    PushClickStore.append(app, " ", "p4")
    PushClickStore.append(app, "k4", " ")
    assertEquals(listOf("p2", "p3"), PushClickStore.consume(app).values("payload"))

    (1..25).forEach { PushClickStore.append(app, "k$it", "p$it") }
    PushClickStore.remove(app, "k10")
    // After the cap leaves k6 through k25, removing k10 takes out that one entry by key.
    assertEquals((6..25).minus(10).map { "k$it" }, PushClickStore.consume(app).values("key"))
  }
}
