/*
 * Hosts the React Native root view inside an Agora picture-in-picture activity and passes native
 * events to JavaScript through RCTDeviceEventEmitter. Launch and new intents are sorted three
 * ways: deep links return early, call intents wake the screen over the lock screen and become
 * CallNativeEvent, and JPush or vendor notification clicks become JPushNotificationClick. The
 * React context may not exist yet at launch, so both event kinds retry on the main looper every
 * 300 ms and are also written to CallEventStore or PushClickStore. Companion keys stop an intent
 * seen by both onNewIntent and onResume from being handled twice.
 */
package com.brasaza.shuyushe

import android.app.PictureInPictureParams
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.brasaza.shuyushe.callnative.CallEventStore
import com.brasaza.shuyushe.callnative.IncomingCallNotifier
import io.agora.rtc.ng.react.AgoraPIPActivity

class MainActivity : AgoraPIPActivity() {

  companion object {
    private const val EVENT_PIP_MODE_CHANGED = "CallPipModeChanged"
    private const val EVENT_CALL_NATIVE = "CallNativeEvent"
    private const val EVENT_NOTIFICATION_CLICK = "JPushNotificationClick"

    /**
     * Last call "action|id" handled, shared by every instance of this activity within the process
     * so a re-delivered intent is not emitted twice.
     */
    @Volatile
    private var lastHandledCallKey: String? = null

    /**
     * Last notification click key handled, compared in handleJPushIntent for the same
     * de-duplication.
     */
    @Volatile
    private var lastHandledPushKey: String? = null
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "shenlan"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      DefaultReactActivityDelegate(this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled)

  override fun onCreate(savedInstanceState: Bundle?) {
    // Lock-screen and turn-screen-on settings are applied before super.onCreate so they are in
    // place when the window first shows; super receives null, so no saved instance state is
    // restored.
    configureIncomingCallWindow(intent)
    super.onCreate(null)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent lets onResume, which runs after this, see the new intent; the companion keys stop
    // it from being handled a second time there.
    setIntent(intent)
    configureIncomingCallWindow(intent)
    if (isDeepLinkIntent(intent)) return
    if (isCallIntent(intent)) {
      handleCallIntent(intent)
    } else if (isJPushIntent(intent)) {
      handleJPushIntent(intent)
    }
  }

  override fun onResume() {
    super.onResume()
    // Before Android O there is no PiP mode to query, so resuming always reports PiP as inactive.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !isInPictureInPictureMode) {
      emitPipMode(false)
    }
    // The launch intent is first handled here rather than in onCreate, and every later resume
    // repeats the check; the de-duplication keys make repeats return early.
    intent?.let {
      if (isDeepLinkIntent(it)) return
      if (isCallIntent(it)) {
        handleCallIntent(it)
      } else if (isJPushIntent(it)) {
        handleJPushIntent(it)
      }
    }
  }

  override fun setPictureInPictureParams(params: PictureInPictureParams) {
    try {
      // An IllegalStateException is swallowed only while the activity is finishing or destroyed;
      // otherwise it is rethrown.
      super.setPictureInPictureParams(params)
    } catch (error: IllegalStateException) {
      // Ignore failures while the activity is finishing or already destroyed.
      if (!isFinishing && !isDestroyed) {
        throw error
      }
    }
  }

  override fun onPictureInPictureModeChanged(
      isInPictureInPictureMode: Boolean,
      newConfig: Configuration
  ) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    emitPipMode(isInPictureInPictureMode)
  }

  /**
   * Reports picture-in-picture mode as active when the user leaves the activity.
   */
  override fun onUserLeaveHint() {
    // Active is reported before super runs; a later onResume or onPictureInPictureModeChanged
    // reports the mode again.
    emitPipMode(true)
    super.onUserLeaveHint()
  }

  private fun emitPipMode(active: Boolean) {
    val payload = WritableNativeMap().apply {
      putBoolean("active", active)
      putDouble("timestamp", System.currentTimeMillis().toDouble())
    }
    // Nothing is sent when no React context exists yet; unlike call and push events, this one is
    // not retried.
    reactDelegate?.currentReactContext
        ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        ?.emit(EVENT_PIP_MODE_CHANGED, payload)
  }

  private fun isCallIntent(intent: Intent): Boolean {
    // Only the presence of both extras is checked here; blank values are rejected in
    // handleCallIntent.
    return intent.hasExtra(IncomingCallNotifier.EXTRA_CALL_ACTION) && intent.hasExtra(IncomingCallNotifier.EXTRA_CALL_ID)
  }

  private fun configureIncomingCallWindow(intent: Intent?) {
    if (intent == null || !isCallIntent(intent)) return
    // From API 27 the activity methods are used; older versions fall back to the window flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true)
      setTurnScreenOn(true)
      return
    }
    @Suppress("DEPRECATION")
    window.addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
    )
  }

  private fun handleCallIntent(intent: Intent) {
    val action = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ACTION).orEmpty()
    val callId = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ID).orEmpty()
    val nextKey = "$action|$callId"
    // Action "a" and id "42" give key "a|42". A blank action or id, or the same pair as the last
    // handled intent, stops here, so repeated delivery of one intent emits once.
    if (action.isBlank() || callId.isBlank() || nextKey == lastHandledCallKey) return
    lastHandledCallKey = nextKey

    // The event is persisted before emitting so it survives if no React context appears; a
    // successful emit removes the stored copy.
    CallEventStore.append(this, action, callId)

    val payload =
        WritableNativeMap().apply {
          putString("action", action)
          putString("call_id", callId)
          putString("caller_name", intent.getStringExtra(IncomingCallNotifier.EXTRA_CALLER_NAME))
          putBoolean("video", intent.getBooleanExtra(IncomingCallNotifier.EXTRA_IS_VIDEO, false))
          putDouble("timestamp", System.currentTimeMillis().toDouble())
        }
    // Twelve retries at 300 ms give the React context about 3.6 s after the first attempt to
    // appear.
    emitCallEvent(
        payload,
        action,
        callId,
        tries = 12
    )
  }

  private fun emitCallEvent(
      payload: WritableNativeMap,
      action: String,
      callId: String,
      tries: Int
  ) {
    // When a React context exists the event is emitted at once and its stored copy removed, which
    // also ends the retries.
    reactDelegate?.currentReactContext?.let { context ->
      context
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          ?.emit(EVENT_CALL_NATIVE, payload)
      CallEventStore.removeFirstMatching(this, action, callId)
      return
    }

    // After the last retry the event is appended to CallEventStore and no more attempts are
    // scheduled.
    if (tries <= 0) {
      CallEventStore.append(this, action, callId)
      return
    }

    Handler(Looper.getMainLooper()).postDelayed(
        {
          emitCallEvent(payload, action, callId, tries - 1)
        },
        300L
    )
  }

  private fun isDeepLinkIntent(intent: Intent): Boolean {
    return intent.action == Intent.ACTION_VIEW && intent.data != null
  }

  private fun isJPushIntent(intent: Intent): Boolean {
    return intent.action == "cn.jpush.android.intent.JNotifyActivity" ||
      intent.hasExtra("cn.jpush.android.NOTIFICATION_ID") ||
      intent.hasExtra("cn.jpush.android.MSG_ID") ||
      intent.hasExtra("cn.jpush.android.NOTIFICATION_CONTENT") ||
      intent.hasExtra("cn.jpush.android.NOTIFICATION_TITLE") ||
      intent.hasExtra("cn.jpush.android.EXTRA") ||
      intent.getBooleanExtra("cn.jpush.android.NOTIFICATION_CLICK", false)
  }

  private fun handleJPushIntent(intent: Intent) {
    val extras = intent.extras
    val vendorPushContent = intent.getStringExtra("content").orEmpty()
    val rawPayload = intent.getStringExtra("sys_push_event").orEmpty()
    // Vendor-channel clicks carry a "content" extra; their key uses sys_push_event when present,
    // otherwise the content's hashCode.
    val pushClickKey = if (vendorPushContent.isNotBlank()) {
      "vendor|${rawPayload.takeIf(String::isNotBlank) ?: vendorPushContent.hashCode()}"
    } else {
      // Without vendor content, the key joins the four JPush extras with "|", with missing ones as
      // empty text; MSG_ID "m1" and NOTIFICATION_ID 5 alone give "m1|5||". When all four are
      // missing, the key is the EXTRA payload's hashCode, or the intent's own without one, so
      // distinct clicks do not share the separator-only key.
      listOf(
        extras?.get("cn.jpush.android.MSG_ID"),
        extras?.get("cn.jpush.android.NOTIFICATION_ID"),
        extras?.get("cn.jpush.android.NOTIFICATION_TITLE"),
        extras?.get("cn.jpush.android.NOTIFICATION_CONTENT")
      ).joinToString("|") { it?.toString().orEmpty() }
        .takeIf { key -> key.any { it != '|' } }
        ?: "click|${(extras?.get("cn.jpush.android.EXTRA") ?: intent).hashCode()}"
    }
    if (pushClickKey.isBlank() && vendorPushContent.isBlank()) return
    // A click whose key matches the last handled one is ignored, so onResume re-reading the same
    // intent emits nothing.
    if (pushClickKey == lastHandledPushKey) return
    lastHandledPushKey = pushClickKey

    val extrasPayload =
        WritableNativeMap().apply {
          putString("source", "MainActivity")
          putString("pushClickKey", pushClickKey)
          putDouble("timestamp", System.currentTimeMillis().toDouble())
          if (vendorPushContent.isNotBlank()) {
            putString("content", vendorPushContent)
          }
          // Every intent extra is copied by type, with Long becoming a double and other types
          // their string form. Extras are written last, so an extra named source, pushClickKey,
          // timestamp or content replaces the value set above.
          extras?.keySet()?.forEach { key ->
            when (val value = extras.get(key)) {
              is String -> putString(key, value)
              is Int -> putInt(key, value)
              is Boolean -> putBoolean(key, value)
              is Double -> putDouble(key, value)
              is Long -> putDouble(key, value.toDouble())
              else -> putString(key, value?.toString())
            }
          }
        }
    // The stored payload is the vendor content or, failing that, the JPush EXTRA string; it is
    // saved under the same key sent in the event.
    val rawExtra = vendorPushContent.ifBlank { extras?.get("cn.jpush.android.EXTRA")?.toString().orEmpty() }
    if (rawExtra.isNotBlank()) {
      PushClickStore.append(this, pushClickKey, rawExtra)
    }
    // Twenty retries at 300 ms wait about 6 s for a React context; after that the event is
    // dropped, leaving only the stored copy if one was saved.
    emitNotificationClick(extrasPayload, tries = 20)
  }

  private fun emitNotificationClick(payload: WritableNativeMap, tries: Int) {
    reactDelegate?.currentReactContext?.let { context ->
      context
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          ?.emit(EVENT_NOTIFICATION_CLICK, payload)
      return
    }

    if (tries <= 0) return

    Handler(Looper.getMainLooper()).postDelayed(
      {
        emitNotificationClick(payload, tries - 1)
      },
      300L
    )
  }
}
