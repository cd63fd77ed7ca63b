/*
 * Launches MainActivity through TestApp as the launcher would, with call or push extras added, and
 * checks what the activity hands to JS. That covers CallNativeEvent for a call intent,
 * JPushNotificationClick for JPush and vendor clicks, and CallPipModeChanged across leaving, PiP
 * and resume, along with what stays in CallEventStore and PushClickStore. Later intents go through
 * newIntent on the same controller. idle then runs the looper long enough for any delayed sending
 * before events are counted.
 */
package com.brasaza.shuyushe

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import com.brasaza.shuyushe.TestApp.app
import com.brasaza.shuyushe.TestApp.events
import com.brasaza.shuyushe.TestApp.idle
import com.brasaza.shuyushe.TestApp.launch
import com.brasaza.shuyushe.TestApp.react
import com.brasaza.shuyushe.callnative.CallEventStore
import com.brasaza.shuyushe.callnative.CallNativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  /**
   * Adds all four call extras, always with the same caller name and video set to true.
   */
  private fun Intent.call(action: String, id: String) = apply {
    putExtra("com.brasaza.shuyushe.call.ACTION", action)
    putExtra("com.brasaza.shuyushe.call.ID", id)
    putExtra("com.brasaza.shuyushe.call.CALLER_NAME", "Li Lei")
    putExtra("com.brasaza.shuyushe.call.IS_VIDEO", true)
  }

  @Test
  fun `launch makes the React context with both modules and resume reports PiP off`() {
    val activity = launch()
    assertNotNull(react.getNativeModule(JPushModule::class.java))
    assertNotNull(react.getNativeModule(CallNativeModule::class.java))
    // The activity is the React context's current activity once setup has run.
    assertEquals(activity.get(), react.currentActivity)
    activity.pause().resume()
    // The pause and resume after launch report PiP off exactly once.
    assertEquals(false, events("CallPipModeChanged").single()["active"])
  }

  @Test
  fun `a call intent wakes the screen and reaches JS once, a repeat or a blank id not at all`() {
    val activity = launch { call("answer", "m2") }
    val event = events("CallNativeEvent").single()
    assertEquals(
        mapOf("action" to "answer", "call_id" to "m2", "caller_name" to "Li Lei", "video" to true),
        event - "timestamp")
    // A call intent makes the activity show over the lock screen and turn the screen on.
    assertTrue(shadowOf(activity.get()).showWhenLocked && shadowOf(activity.get()).turnScreenOn)
    // A call that reached JS is not left in the store.
    assertEquals(0, CallEventStore.consume(app).length())

    activity.newIntent(Intent().call("answer", "m2"))
    activity.newIntent(Intent().call("reject", " "))
    // 4 s is enough for any delayed sending; the repeat of m2 and the blank id still add no event.
    idle(4000)
    assertEquals(1, events("CallNativeEvent").size)
    assertEquals(0, CallEventStore.consume(app).length())
  }

  @Test
  fun `JPush and vendor clicks reach JS under their keys and are stored, a repeat is not sent, id-less clicks each are`() {
    val activity = launch {
      putExtra("cn.jpush.android.MSG_ID", "m3")
      putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
      putExtra("cn.jpush.android.EXTRA", """{"chat":"1"}""")
    }
    val click = events("JPushNotificationClick").single()
    // The key joins the message id and the notification id with "|"; the two empty trailing fields
    // come from extras this intent lacks.
    assertEquals("m3|7||", click["pushClickKey"])
    // The click event also carries the raw intent extras under their own names.
    assertEquals(7, click["cn.jpush.android.NOTIFICATION_ID"])
    assertEquals("""{"chat":"1"}""", click["cn.jpush.android.EXTRA"])
    val stored = PushClickStore.consume(app).getJSONObject(0)
    assertEquals("m3|7||" to """{"chat":"1"}""", stored.getString("key") to stored.getString("payload"))

    val vendor = Intent("cn.jpush.android.intent.JNotifyActivity").putExtra("content", "hello m3")
    activity.newIntent(vendor)
    activity.newIntent(Intent(vendor))
    idle(300)
    val clicks = events("JPushNotificationClick")
    // The two identical vendor intents give one click, keyed by "vendor|" plus the hash of the
    // content.
    assertEquals(listOf("m3|7||", "vendor|${"hello m3".hashCode()}"), clicks.map { it["pushClickKey"] })
    // The earlier consume emptied the store, so entry 0 is the vendor click.
    assertEquals("hello m3", PushClickStore.consume(app).getJSONObject(0).getString("payload"))

    // Clicks without ids still count one by one: two payloads, then two bare click flags.
    activity.newIntent(Intent().putExtra("cn.jpush.android.EXTRA", """{"chat":"2"}"""))
    activity.newIntent(Intent().putExtra("cn.jpush.android.EXTRA", """{"chat":"3"}"""))
    activity.newIntent(Intent().putExtra("cn.jpush.android.NOTIFICATION_CLICK", true))
    activity.newIntent(Intent().putExtra("cn.jpush.android.NOTIFICATION_CLICK", true))
    idle(300)
    val keys = events("JPushNotificationClick").map { it["pushClickKey"] }
    assertEquals(6, keys.size)
    // Each id-less click gets its own key, so all six keys are distinct.
    assertEquals(keys.distinct(), keys)
    // Only two of the four id-less clicks are stored.
    assertEquals(2, PushClickStore.consume(app).length())
  }

  @Test
  fun `leaving reports PiP on, a PiP change its state, resuming off`() {
    val activity = launch()
    activity.userLeaving()
    activity.get().onPictureInPictureModeChanged(true, Configuration())
    activity.pause().resume()
    // Leaving reports true, the PiP change reports its own state, true, and resuming reports
    // false.
    assertEquals(listOf(true, true, false), events("CallPipModeChanged").map { it["active"] })
  }

  @Test
  fun `a deep link carrying call or push extras sends neither`() {
    val link = Intent(Intent.ACTION_VIEW, Uri.parse("shenlan://chat/5"))
    // The deep link is the launch intent itself, with the call extras added on top.
    val activity = launch { action = link.action; data = link.data; call("answer", "m5") }
    activity.newIntent(Intent(link).putExtra("cn.jpush.android.MSG_ID", "m5"))
    idle(4000)
    // Neither the call extras at launch nor the push id on the new intent reach JS when the intent
    // is a deep link.
    assertEquals(emptyList<Any>(), events("CallNativeEvent") + events("JPushNotificationClick"))
  }
}
