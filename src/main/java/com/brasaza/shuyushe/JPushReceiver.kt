/*
 * Receives JPush callbacks and turns each one into named events passed to JPushModule.emit, each
 * built as a React Native map from the message's id, title, content and extras. Registration ids
 * go to JPushModule before the registration event fires. Opened notifications that carry extras
 * are also saved to PushClickStore, so the click payload is kept beyond the emitted event. VoIP
 * data messages go to JPushModule.handleVoipMessage instead of being emitted.
 */
package com.brasaza.shuyushe

import android.content.Context
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.api.VoipDataMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import org.json.JSONException

class JPushReceiver : JPushMessageReceiver() {
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        // Null or blank ids are ignored entirely, so no registration event is sent until the SDK
        // reports a real id; the Context overload is used whenever a Context is available.
        if (!registrationId.isNullOrBlank()) {
            if (context != null) {
                JPushModule.updateRegistrationId(context, registrationId)
            } else {
                JPushModule.updateRegistrationId(registrationId)
            }
            JPushModule.emit("JPushRegistrationID", registrationParams(registrationId))
        }
    }

    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
        // A null message produces no events; otherwise the same message is emitted under two event
        // names, each with its own freshly built map.
        val custom = message ?: return
        JPushModule.emit("JPushPayloadReceived", customMessageParams(custom))
        JPushModule.emit("JPushCustomMessage", customMessageParams(custom))
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        val notification = message ?: return
        JPushModule.emit("JPushPayloadReceived", notificationParams(notification))
        JPushModule.emit("JPushNotificationReceived", notificationParams(notification))
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        val notification = message ?: return
        val rawPayload = notification.notificationExtras
        // Only clicks with a Context and non-blank extras are stored. The key prefers a non-blank
        // msgId, so msgId "123" gives "jpush|123"; without one it falls back to the extras
        // string's hashCode, so identical extras map to the same key.
        if (context != null && !rawPayload.isNullOrBlank()) {
            val pushClickKey = "jpush|${notification.msgId?.takeIf(String::isNotBlank) ?: notification.notificationExtras.hashCode()}"
            PushClickStore.append(context, pushClickKey, notification.notificationExtras)
        }
        JPushModule.emit("JPushNotificationClick", notificationParams(notification))
        JPushModule.emit("JPushNotificationOpened", notificationParams(notification))
    }

    @Throws(JSONException::class)
    override fun onVoipMessage(context: Context?, message: VoipDataMessage?) {
        super.onVoipMessage(context, message)
        // Both a Context and a message are required; the message's id, extra data and platform are
        // then forwarded unchanged.
        if (context == null || message == null) {
            return
        }
        JPushModule.handleVoipMessage(
            context,
            message.messageId,
            message.extraData,
            message.platform
        )
    }

    private fun registrationParams(registrationID: String): WritableMap {
        return Arguments.createMap().apply {
            putString("registrationID", registrationID)
            putString("status", "success")
        }
    }

    private fun customMessageParams(message: CustomMessage): WritableMap {
        return Arguments.createMap().apply {
            putString("messageId", message.messageId)
            putString("title", message.title)
            putString("content", message.message)
            putString("extras", message.extra)
        }
    }

    /**
     * Uses the same four keys as the custom-message map, so listeners can read either event type
     * the same way.
     */
    private fun notificationParams(notification: NotificationMessage): WritableMap {
        return Arguments.createMap().apply {
            putString("messageId", notification.msgId)
            putString("title", notification.notificationTitle)
            putString("content", notification.notificationContent)
            putString("extras", notification.notificationExtras)
        }
    }
}
