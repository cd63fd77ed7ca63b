/*
 * Drives CallNativeModule the way JS would, through TestApp's js helper, against a freshly
 * launched MainActivity, and checks what reaches the device through Robolectric's shadows. It
 * covers posted notifications with their full-screen and button PendingIntents, broadcasts to
 * CallActionReceiver, the CallEventStore queue, the ringtone's MediaPlayer, the foreground
 * service, settings intents and picture-in-picture. start() runs before each test, so calls is
 * always the module of that launch's React context. Most results are read straight from the
 * returned JsPromise; where the module settles later, idle advances the main looper clock first.
 */
package com.brasaza.shuyushe

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.brasaza.shuyushe.TestApp.app
import com.brasaza.shuyushe.TestApp.events
import com.brasaza.shuyushe.TestApp.idle
import com.brasaza.shuyushe.TestApp.js
import com.brasaza.shuyushe.TestApp.launch
import com.brasaza.shuyushe.TestApp.module
import com.brasaza.shuyushe.callnative.CallActionReceiver
import com.brasaza.shuyushe.callnative.CallEventStore
import com.brasaza.shuyushe.callnative.CallForegroundService
import com.brasaza.shuyushe.callnative.CallNativeModule
import com.brasaza.shuyushe.callnative.IncomingCallRinger
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class CallNativeTest {
  /**
   * The shadow of this manager collects every notification the module posts or cancels, and the
   * tests read it.
   */
  private val notifications = app.getSystemService(NotificationManager::class.java)
  private lateinit var activity: ActivityController<MainActivity>
  private lateinit var calls: CallNativeModule

  @Before
  fun start() {
    // launch has to come first, because module looks the module up in the React context that the
    // host builds while MainActivity starts.
    activity = launch()
    calls = module(CallNativeModule::class.java)
  }

  /**
   * Returns the JsPromise, so callers read either value (true) or the error code it was rejected
   * with.
   */
  private fun show(id: String, name: String, video: Boolean) =
      js { calls.showIncomingCallNotification(id, name, video, it) }

  /**
   * NotificationCompat puts the title into the notification's extras bundle under EXTRA_TITLE, and
   * it is read back from there.
   */
  private val Notification.title get() = extras.getString(NotificationCompat.EXTRA_TITLE)

  /**
   * Gives the four call extras in a fixed order (action, id, caller name, video flag), so one list
   * comparison checks them all. A missing string comes back as null and a missing flag as false.
   */
  private fun Intent.callExtras() =
      listOf("ACTION", "ID", "CALLER_NAME").map { getStringExtra("com.brasaza.shuyushe.call.$it") } +
          getBooleanExtra("com.brasaza.shuyushe.call.IS_VIDEO", false)

  @Test
  fun `the incoming-call notification opens MainActivity full screen and offers reject and answer`() {
    assertEquals(true, show("c2", "Li Lei", false).value)
    // single() fails unless exactly one notification was posted.
    val posted = shadowOf(notifications).allNotifications.single()
    assertEquals("rtc_incoming_calls_v1", posted.channelId)
    // video is false here, so the body must be the voice-call text.
    assertEquals("Li Lei" to "邀请你进行语音通话", posted.title to posted.extras.getString(NotificationCompat.EXTRA_TEXT))
    // FLAG_ONGOING_EVENT keeps the user from swiping the call notification away.
    assertTrue(posted.flags and Notification.FLAG_ONGOING_EVENT != 0)
    // The shadow of a PendingIntent records whether it starts an activity and keeps the Intent it
    // wraps.
    val open = shadowOf(posted.fullScreenIntent)
    assertTrue(open.isActivity)
    assertEquals(MainActivity::class.java.name, open.savedIntent.component!!.className)
    // The full-screen intent carries the action "open" with the same id, name and flag.
    assertEquals(listOf("open", "c2", "Li Lei", false), open.savedIntent.callExtras())
    assertEquals(listOf("拒绝", "接听"), posted.actions.map { it.title.toString() })
    // zip pairs the buttons in order with the action each must send: the first rejects and the
    // second answers. Both are broadcasts to CallActionReceiver.
    posted.actions.zip(listOf("reject", "answer")).forEach { (button, action) ->
      val sent = shadowOf(button.actionIntent)
      assertTrue(sent.isBroadcast)
      assertEquals(CallActionReceiver::class.java.name, sent.savedIntent.component!!.className)
      assertEquals(listOf(action, "c2", "Li Lei", false), sent.savedIntent.callExtras())
    }

    // A blank caller name gets the generic title, and a new id posts a second notification beside
    // the first.
    show("c2-video", " ", true)
    assertEquals("新的来电", shadowOf(notifications).allNotifications.last().title)
    // Cancelling is by call id, so only the c2-video notification is left.
    assertEquals(true, js { calls.cancelIncomingCallNotification("c2", it) }.value)
    assertEquals(1, shadowOf(notifications).size())
    // A blank id is rejected with INVALID_CALL_ID, and the count stays at one.
    assertEquals("INVALID_CALL_ID", show(" ", "Li Lei", false).error)
  }

  @Test
  fun `answer stores the action, cancels and brings the call to MainActivity, reject only stores`() {
    show("a1", "Li Lei", true)
    // actions[1] is the answer button. send() queues the broadcast, and idle lets the receiver
    // run.
    shadowOf(notifications).allNotifications.single().actions[1].actionIntent.send()
    idle()
    // Answering removes the ringing notification and starts MainActivity with the call extras and
    // the action "answer".
    assertEquals(0, shadowOf(notifications).size())
    val answered = shadowOf(app).nextStartedActivity
    assertEquals(listOf("answer", "a1", "Li Lei", true), answered.callExtras())
    // The started intent is handed to the running activity, as the system would do for an activity
    // that is already up. The activity then sends the call to JS.
    activity.newIntent(answered)
    assertEquals("a1", events("CallNativeEvent").single()["call_id"])

    show("a2", "Li Lei", false)
    // actions[0] is reject. The two direct broadcasts test an "open" action and an answer that has
    // no id.
    shadowOf(notifications).allNotifications.single().actions[0].actionIntent.send()
    app.sendBroadcast(Intent(app, CallActionReceiver::class.java)
        .putExtra("com.brasaza.shuyushe.call.ACTION", "open").putExtra("com.brasaza.shuyushe.call.ID", "a3"))
    app.sendBroadcast(Intent(app, CallActionReceiver::class.java).putExtra("com.brasaza.shuyushe.call.ACTION", "answer"))
    idle()
    // Neither the reject, nor the open, nor the id-less answer starts an activity.
    assertNull(shadowOf(app).nextStartedActivity)
    // Only the reject is left in the store. The open and the id-less answer are not stored, and
    // the answered a1 entry is gone once MainActivity delivered it.
    assertEquals(listOf("reject" to "a2"), CallEventStore.consume(app).let { List(it.length()) { i ->
      it.getJSONObject(i).let { e -> e.getString("action") to e.getString("call_id") } } })
  }

  @Test
  fun `pending call events come back in order once, a non-object entry as an empty item`() {
    // Seeds the prefs file and key that CallEventStore reads with raw JSON whose second element,
    // 7, is not an object.
    app.getSharedPreferences("call_native_events", Context.MODE_PRIVATE).edit()
        .putString("pending_events", """[{"action":"answer","call_id":"c1","timestamp":5},7]""").commit()
    // append keeps the seeded entries and adds this one after them.
    CallEventStore.append(app, "reject", "c2")
    val events = js { calls.consumePendingCallEvents(it) }.list
    // The non-object entry keeps its place as an item with empty action and call_id.
    assertEquals(listOf("answer" to "c1", "" to "", "reject" to "c2"), events.map { it["action"] to it["call_id"] })
    // Its timestamp comes back as the number 0, typed as a Double the way the bridge carries JS
    // numbers.
    assertEquals(0.0, events[1]["timestamp"])
    // consume empties the queue, so a second call returns nothing.
    assertEquals(0, js { calls.consumePendingCallEvents(it) }.list.size)
  }

  @Test
  fun `the ringtone loops in one player until stopped, and start fails where it cannot play`() {
    // ShadowMediaPlayer matches media info and exceptions by this DataSource, built from the
    // default ringtone URI the ringer plays.
    val ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
    // player is private, so it is read by reflection; IncomingCallRinger is an object, so
    // get(IncomingCallRinger) passes the singleton as the receiver.
    val player = IncomingCallRinger::class.java.getDeclaredField("player").apply { isAccessible = true }
    // MediaInfo(1000, 0) gives the source a 1000 ms duration and no preparation delay, so the
    // player can prepare and start.
    ShadowMediaPlayer.addMediaInfo(ringtone, ShadowMediaPlayer.MediaInfo(1000, 0))
    assertEquals(true, js { calls.startIncomingCallRingtone(it) }.value)
    val playing = player.get(IncomingCallRinger) as MediaPlayer
    assertTrue(playing.isPlaying && playing.isLooping)
    // A second start while ringing resolves true and keeps the same player instead of making
    // another.
    assertEquals(true, js { calls.startIncomingCallRingtone(it) }.value)
    assertSame(playing, player.get(IncomingCallRinger))
    assertEquals(true, js { calls.stopIncomingCallRingtone(it) }.value)
    // Stopping releases the player, which is why its shadow reaches END, and clears the field.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).state)
    assertNull(player.get(IncomingCallRinger))

    // From now on, setting this data source throws IOException. start resolves false and leaves no
    // player behind.
    ShadowMediaPlayer.addException(ringtone, IOException("no ringtone"))
    assertEquals(false, js { calls.startIncomingCallRingtone(it) }.value)
    assertNull(player.get(IncomingCallRinger))
  }

  @Test
  fun `full-screen permission is the device's answer, and its settings open for this app`() {
    // The expected value is whatever the device's NotificationManager reports, so the test holds
    // on any emulated SDK.
    assertEquals(notifications.canUseFullScreenIntent(), js { calls.canUseFullScreenIntent(it) }.value)
    assertEquals(true, js { calls.openFullScreenIntentSettings(it) }.value)
    val settings = shadowOf(app).nextStartedActivity
    // The settings screen is aimed at this app through a package: URI.
    assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT to "package:${app.packageName}",
        settings.action to settings.dataString)
  }

  @Test
  fun `the call service needs its permissions, then runs in the foreground until stopped`() {
    // Without RECORD_AUDIO, even an audio-only start is rejected.
    assertEquals("MICROPHONE_PERMISSION_REQUIRED", js { calls.startAudioForegroundService(it) }.error)
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // With the microphone granted, a start whose first argument is true still needs CAMERA.
    assertEquals("CAMERA_PERMISSION_REQUIRED", js { calls.startCallForegroundService(true, false, it) }.error)
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)

    assertEquals(true, js { calls.startCallForegroundService(true, false, it) }.value)
    // Robolectric records started services but does not run them. The test builds the service from
    // the recorded intent and drives create and startCommand itself.
    val service = Robolectric.buildService(CallForegroundService::class.java, shadowOf(app).nextStartedService)
        .create().startCommand(0, 1)
    val foreground = shadowOf(service.get()).lastForegroundNotification
    assertEquals("视频通话进行中", foreground.title)
    assertTrue(foreground.flags and Notification.FLAG_ONGOING_EVENT != 0)
    // This start runs the service with the camera and microphone types together.
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
        service.get().foregroundServiceType)
    assertEquals(true, js { calls.isAudioForegroundServiceRunning(it) }.value)

    assertEquals(true, js { calls.stopAudioForegroundService(it) }.value)
    assertEquals(CallForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    // Robolectric does not destroy the service on stopService, so the test does it; after that the
    // running flag reads false.
    service.destroy()
    assertEquals(false, js { calls.isAudioForegroundServiceRunning(it) }.value)

    // An audio-only start records a new intent, and the service built from it runs with the
    // microphone type alone.
    js { calls.startAudioForegroundService(it) }
    val voice = Robolectric.buildService(CallForegroundService::class.java, shadowOf(app).nextStartedService)
        .create().startCommand(0, 1).get()
    assertEquals("语音通话进行中", shadowOf(voice).lastForegroundNotification.title)
    assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, voice.foregroundServiceType)

    // A fresh service started with the STOP_AUDIO action stops itself and never posts a foreground
    // notification.
    val stop = Intent(app, CallForegroundService::class.java).setAction("com.brasaza.shuyushe.call.STOP_AUDIO")
    val stopped = Robolectric.buildService(CallForegroundService::class.java, stop).create().startCommand(0, 2).get()
    assertNull(shadowOf(stopped).lastForegroundNotification)
    assertTrue(shadowOf(stopped).isStoppedBySelf)
  }

  @Test
  fun `outside PiP resolves false at once, in PiP sends the task back after 500 ms`() {
    // Outside PiP the promise resolves false at once, with nothing scheduled.
    assertEquals(false, js { calls.finishPictureInPictureActivityIfActive(it) }.value)
    activity.get().enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    activity.pause()
    val finish = js { calls.finishPictureInPictureActivityIfActive(it) }
    // At 499 ms the promise is still open; the next millisecond reaches the 500 ms delay.
    idle(499)
    assertFalse(finish.settled)
    idle(1)
    assertEquals(true, finish.value)
    assertTrue(shadowOf(activity.get()).isTaskMovedToBack)
  }

  @Test
  fun `prepareTelecom resolves false`() {
    // The module answers false here without any setup.
    assertEquals(false, js { calls.prepareTelecom(it) }.value)
  }
}
