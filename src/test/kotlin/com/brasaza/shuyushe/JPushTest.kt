/*
 * Exercises JPushModule through TestApp's js helper and JPushReceiver's callbacks, which are
 * called directly with app in the way the SDK would call them. It checks the registration id and
 * its status, notification channels, the VoIP, click and payload events sent to JS, the queues
 * kept in SharedPreferences, and what reaches JPushInterface. The module is fetched after launch
 * in start(), so it belongs to the current React context. JPushInterface keeps its init count,
 * alias and badge in static fields, so they outlive a single test and are compared with values
 * read beforehand where that matters.
 */
package com.brasaza.shuyushe

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import androidx.core.app.NotificationCompat
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.api.VoipDataMessage
import com.brasaza.shuyushe.TestApp.app
import com.brasaza.shuyushe.TestApp.events
import com.brasaza.shuyushe.TestApp.js
import com.brasaza.shuyushe.TestApp.launch
import com.brasaza.shuyushe.TestApp.module
import com.brasaza.shuyushe.callnative.IncomingCallNotifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JPushTest {
  /**
   * One receiver per test instance; its callbacks are called directly, without a broadcast.
   */
  private val receiver = JPushReceiver()
  private val notifications = app.getSystemService(NotificationManager::class.java)
  private lateinit var jpush: JPushModule

  @Before
  fun start() {
    launch()
    jpush = module(JPushModule::class.java)
  }

  /**
   * Every field is derived from the id, so fields(id) below is the exact map JS must receive for
   * this message.
   */
  private fun message(id: String) = NotificationMessage().apply {
    msgId = id
    notificationTitle = "title $id"
    notificationContent = "content $id"
    notificationExtras = """{"chat":"$id"}"""
  }

  private fun fields(id: String) =
      mapOf("messageId" to id, "title" to "title $id", "content" to "content $id", "extras" to """{"chat":"$id"}""")

  @Test
  fun `initialize resolves the registered id, inits the SDK once and creates the channels`() {
    // Registering first makes the id known, so initialize can resolve it right away.
    receiver.onRegister(app, "reg-1")
    // The init count is static and carries over from earlier tests, so only the increase is
    // checked.
    val inits = JPushInterface.getInitCount()
    assertEquals("reg-1", js { jpush.initialize(it) }.value)
    assertEquals("reg-1", js { jpush.initializeJPush(it) }.value)
    // Two initialize calls reach the SDK's init once.
    assertEquals(inits + 1, JPushInterface.getInitCount())
    // Three JPushRegistrationID events, all carrying the id, reach JS across the register and the
    // two initialize calls.
    assertEquals(List(3) { "reg-1" }, events("JPushRegistrationID").map { it["registrationID"] })
    val ids = listOf("sys_private_messages_v2", "sys_group_messages_v2", "jpush_channel", "JPush", "158385", "158386", "158387")
    // getNotificationChannel returns null for a channel that does not exist, so a missing id fails
    // here rather than passing.
    ids.forEach { assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(it).importance) }
  }

  @Test
  fun `registration status is pending, then success, and config_error for a placeholder app key`() {
    val pending = js { jpush.getRegistrationId(it) }.map
    // Before any onRegister there is no id yet and the status is pending; the app key is read from
    // the manifest metadata.
    assertEquals(listOf("", "pending", "replace-with-your-jpush-appkey"),
        listOf(pending["registrationID"], pending["status"], pending["appKey"]))
    receiver.onRegister(app, "reg-2")
    // The getRegistrationID spelling returns the same status map as getRegistrationId.
    assertEquals("success" to "reg-2", js { jpush.getRegistrationID(it) }.map.let { it["status"] to it["registrationID"] })

    // Overwrites the manifest's JPUSH_APPKEY with a literal, unexpanded placeholder; the backslash
    // keeps Kotlin from treating it as a template.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        .applicationInfo!!.metaData.putString("JPUSH_APPKEY", "\${JPUSH_APPKEY}")
    assertEquals("config_error", js { jpush.getRegistrationId(it) }.map["status"])
  }

  @Test
  fun `channels stay unhealthy until the call channel exists, and settings open for this app`() {
    fun status() = js { jpush.getMessageNotificationStatus(it) }.map
    assertEquals(true, js { jpush.prepareMessageNotificationChannels(it) }.value)
    // Channels made by prepareMessageNotificationChannels alone are not healthy, so the status
    // asks for attention.
    assertEquals(mapOf("enabled" to true, "channelsHealthy" to false, "needsAttention" to true, "missingXiaomiChannels" to ""), status())
    // Creating the incoming-call channel is what makes the channels healthy.
    IncomingCallNotifier.prepare(app)
    assertEquals(true to false, status().let { it["channelsHealthy"] to it["needsAttention"] })
    // Turning the app's notifications off flips enabled to false and asks for attention again,
    // even though the channels are healthy.
    shadowOf(notifications).setNotificationsEnabled(false)
    assertEquals(false to true, status().let { it["enabled"] to it["needsAttention"] })

    assertEquals(true, js { jpush.openAppNotificationSettings(it) }.value)
    val settings = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
    // The settings intent names this app through EXTRA_APP_PACKAGE.
    assertEquals(app.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
  }

  @Test
  fun `push status comes from the SDK and the device`() {
    receiver.onRegister(app, "reg-6")
    val status = js { jpush.getPushStatus(it) }.map
    // notificationEnabled is the SDK's int form, 1 for enabled; the id comes from onRegister,
    // since JPushInterface reports none of its own.
    assertEquals(listOf("reg-6", 1, false, false, android.os.Build.MODEL),
        listOf("registrationID", "notificationEnabled", "pushStopped", "connectionState", "model").map { status[it] })
  }

  @Test
  fun `a call VoIP message is queued, sent and notified, and consumed once`() {
    // A call-type payload with a video media type and a caller name.
    val extra = """{"type":"call","call_id":"c7","caller_name":"Han Mei","media_type":"video"}"""
    receiver.onVoipMessage(app, VoipDataMessage().apply { messageId = "v7"; extraData = extra; platform = 1 })
    // JS gets the extraData string exactly as it arrived, without parsing it.
    assertEquals(listOf("v7" to extra), events("JPushVoipMessage").map { it["messageId"] to it["extraData"] })
    val posted = shadowOf(notifications).allNotifications.single()
    // A call message posts the incoming-call notification, titled with the caller name; media_type
    // "video" selects the video-call body.
    assertEquals("Han Mei", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
    assertEquals("邀请你进行视频通话", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
    // The queued entry keeps the platform number, and a second consume finds the queue empty.
    assertEquals(listOf("v7" to 1), js { jpush.consumePendingVoipMessages(it) }.list.map { it["messageId"] to it["platform"] })
    assertEquals(0, js { jpush.consumePendingVoipMessages(it) }.list.size)
  }

  @Test
  fun `VoIP queue keeps the newest 20, takes data that is not JSON, and leaves an unreadable queue`() {
    (1..25).forEach { JPushModule.handleVoipMessage(app, "m$it", "not json", 0) }
    assertEquals(25, events("JPushVoipMessage").size)
    assertEquals(0, shadowOf(notifications).allNotifications.size)
    assertEquals((6..25).map { "m$it" }, js { jpush.consumePendingVoipMessages(it) }.list.map { it["messageId"] })

    val prefs = app.getSharedPreferences("jpush_prefs", Context.MODE_PRIVATE)
    // Puts text that is not a JSON array where the VoIP queue is stored.
    prefs.edit().putString("pending_voip_messages", "oops").commit()
    assertEquals("JPUSH_VOIP_QUEUE_ERROR", js { jpush.consumePendingVoipMessages(it) }.error)
    // The rejected consume leaves the stored text as it was instead of clearing it.
    assertEquals("oops", prefs.getString("pending_voip_messages", null))
  }

  @Test
  fun `an opened notification is stored under its msgId, sent twice, consumed and acknowledged`() {
    // One open sends the same fields under both JPushNotificationClick and
    // JPushNotificationOpened.
    receiver.onNotifyMessageOpened(app, message("n8"))
    assertEquals(listOf(fields("n8")), events("JPushNotificationClick"))
    assertEquals(listOf(fields("n8")), events("JPushNotificationOpened"))
    val click = js { jpush.consumePendingNotificationClicks(it) }.list.single()
    // The click is stored under "jpush|" plus the msgId, with the notification extras as its
    // content.
    assertEquals("jpush|n8" to """{"chat":"n8"}""", click["pushClickKey"] to click["content"])

    receiver.onNotifyMessageOpened(app, message("n9"))
    // Acknowledging by that key drops the stored click, so nothing is left to consume.
    assertEquals(true, js { jpush.acknowledgeNotificationClick("jpush|n9", it) }.value)
    assertEquals(0, js { jpush.consumePendingNotificationClicks(it) }.list.size)
  }

  @Test
  fun `a custom message and an arrived notification each send their two events`() {
    receiver.onMessage(app, CustomMessage().apply {
      messageId = "c2"; title = "title c2"; message = "content c2"; extra = """{"chat":"c2"}"""
    })
    receiver.onNotifyMessageArrived(app, message("n3"))
    // Both kinds send JPushPayloadReceived, in arrival order, and each also sends an event of its
    // own kind.
    assertEquals(listOf(fields("c2"), fields("n3")), events("JPushPayloadReceived"))
    assertEquals(listOf(fields("c2")), events("JPushCustomMessage"))
    assertEquals(listOf(fields("n3")), events("JPushNotificationReceived"))
  }

  @Test
  fun `alias, its removal and the badge reach the SDK`() {
    assertEquals(true, js { jpush.setAlias("user-9", it) }.value)
    assertEquals("user-9", JPushInterface.getAlias())
    val sequence = JPushInterface.getAliasSequence()
    // The alias sequence is the current time in ms modulo Int.MAX_VALUE, checked within 60 s.
    assertEquals((System.currentTimeMillis() % Int.MAX_VALUE).toDouble(), sequence.toDouble(), 60_000.0)
    js { jpush.deleteAlias(it) }
    assertNull(JPushInterface.getAlias())
    js { jpush.setBadge(3, it) }
    assertEquals(3, JPushInterface.getBadgeNumber())
    // resetBadge sets the badge number back to 0.
    assertEquals(true, js { jpush.resetBadge(it) }.value)
    assertEquals(0, JPushInterface.getBadgeNumber())
  }
}
