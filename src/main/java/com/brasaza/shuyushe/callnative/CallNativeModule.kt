/*
 * Exposes call helpers to React Native as CallNativeModule, and each bridge method answers through
 * its Promise. The module passes pending notification actions from CallEventStore to JS as an
 * array of maps. It shows or cancels the incoming-call notification and starts or stops the
 * ringtone. It starts or stops CallForegroundService after checking runtime permissions. It also
 * sends a picture-in-picture MainActivity to the back after a short delay on the main thread.
 */
package com.brasaza.shuyushe.callnative

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.brasaza.shuyushe.MainActivity
import org.json.JSONObject

class CallNativeModule(
    private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = "CallNativeModule"

    /**
     * The JS NativeEventEmitter calls addListener and removeListeners, so both exist here as
     * no-ops.
     */
    @ReactMethod
    fun addListener(eventName: String) = Unit

    @ReactMethod
    fun removeListeners(count: Int) = Unit

    @ReactMethod
    fun prepareTelecom(promise: Promise) {
        // Always resolves false, and no telecom setup is done here.
        promise.resolve(false)
    }

    @ReactMethod
    fun consumePendingCallEvents(promise: Promise) {
        val rawEvents = CallEventStore.consume(reactContext)
        val events = Arguments.createArray()
        for (index in 0 until rawEvents.length()) {
            // A non-object entry becomes an empty object, so JS still gets an item with an empty
            // action, an empty call_id and timestamp 0.
            val event = rawEvents.optJSONObject(index) ?: JSONObject()
            val item = Arguments.createMap()
            item.putString("action", event.optString("action"))
            item.putString("call_id", event.optString("call_id"))
            // The bridge map has no long type, so the millisecond timestamp is sent as a double.
            // Current epoch milliseconds fit exactly in a double's 53-bit mantissa.
            item.putDouble("timestamp", event.optLong("timestamp").toDouble())
            events.pushMap(item)
        }
        promise.resolve(events)
    }

    @ReactMethod
    fun showIncomingCallNotification(
        callId: String,
        callerName: String,
        video: Boolean,
        promise: Promise,
    ) {
        // Blank IDs are rejected here, which matches CallActionReceiver ignoring actions that have
        // no call ID.
        if (callId.isBlank()) {
            promise.reject("INVALID_CALL_ID", "来电 callId 不能为空")
            return
        }
        promise.resolve(IncomingCallNotifier.show(reactContext, callId, callerName, video))
    }

    @ReactMethod
    fun cancelIncomingCallNotification(callId: String, promise: Promise) {
        IncomingCallNotifier.cancel(reactContext, callId)
        promise.resolve(true)
    }

    @ReactMethod
    fun startIncomingCallRingtone(promise: Promise) {
        promise.resolve(IncomingCallRinger.start(reactContext))
    }

    @ReactMethod
    fun stopIncomingCallRingtone(promise: Promise) {
        IncomingCallRinger.stop()
        promise.resolve(true)
    }

    @ReactMethod
    fun canUseFullScreenIntent(promise: Promise) {
        promise.resolve(IncomingCallNotifier.canUseFullScreenIntent(reactContext))
    }

    @ReactMethod
    fun openFullScreenIntentSettings(promise: Promise) {
        try {
            IncomingCallNotifier.openFullScreenIntentSettings(reactContext)
            promise.resolve(true)
        } catch (error: Exception) {
            promise.reject("FULL_SCREEN_INTENT_SETTINGS_FAILED", error.message, error)
        }
    }

    @ReactMethod
    fun startAudioForegroundService(promise: Promise) {
        // This audio-only path skips the camera permission check and asks for the microphone
        // service type alone.
        startForegroundServiceInternal(videoEnabled = false, promise = promise)
    }

    @ReactMethod
    fun startCallForegroundService(
        videoEnabled: Boolean,
        telecomActive: Boolean,
        promise: Promise,
    ) {
        startForegroundServiceInternal(videoEnabled, promise)
    }

    private fun startForegroundServiceInternal(
        videoEnabled: Boolean,
        promise: Promise,
    ) {
        // Android 14 and later refuse a microphone or camera foreground type without the matching
        // permission. Checking both permissions here turns that failure into a clear rejection
        // code.
        if (ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.RECORD_AUDIO,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            promise.reject("MICROPHONE_PERMISSION_REQUIRED", "未获得麦克风权限，不能保持后台通话")
            return
        }

        if (
            videoEnabled &&
            ContextCompat.checkSelfPermission(
                reactContext,
                Manifest.permission.CAMERA,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            promise.reject("CAMERA_PERMISSION_REQUIRED", "未获得摄像头权限，不能保持视频通话")
            return
        }

        try {
            // start only sends the intent. resolve(true) means the request was accepted, not that
            // onStartCommand has run, so isRunning can still return false right after.
            CallForegroundService.start(reactContext, videoEnabled)
            promise.resolve(true)
        } catch (error: Exception) {
            promise.reject("CALL_FOREGROUND_SERVICE_START_FAILED", error.message, error)
        }
    }

    @ReactMethod
    fun stopAudioForegroundService(promise: Promise) {
        try {
            CallForegroundService.stop(reactContext)
            promise.resolve(true)
        } catch (error: Exception) {
            promise.reject("CALL_FOREGROUND_SERVICE_STOP_FAILED", error.message, error)
        }
    }

    @ReactMethod
    fun isAudioForegroundServiceRunning(promise: Promise) {
        promise.resolve(CallForegroundService.isRunning())
    }

    @ReactMethod
    fun finishPictureInPictureActivityIfActive(promise: Promise) {
        // If currentActivity is null, is not MainActivity, or is not in picture-in-picture mode,
        // the method resolves false at once.
        val activity = reactContext.currentActivity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            activity !is MainActivity ||
            !activity.isInPictureInPictureMode
        ) {
            promise.resolve(false)
            return
        }

        // Runs 500 ms later on the main thread and checks the activity state again at that point.
        // Until then the promise stays pending.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                if (!activity.isFinishing && !activity.isDestroyed && activity.isInPictureInPictureMode) {
                    // moveTaskToBack(true) sends the whole task behind other apps instead of
                    // finishing the activity.
                    activity.moveTaskToBack(true)
                    promise.resolve(true)
                } else {
                    promise.resolve(false)
                }
            } catch (error: Exception) {
                promise.reject("PIP_ACTIVITY_FINISH_FAILED", error.message, error)
            }
        }, 500)
    }
}
