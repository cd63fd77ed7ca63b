/*
 * Builds and posts a high-priority, ongoing incoming-call notification that carries the call id,
 * caller name and video flag as extras on three intents. Tapping it or the full-screen launch
 * opens MainActivity, while the two buttons broadcast to CallActionReceiver with the answer or
 * reject action. The notification id is derived from the call id, so show and cancel for the same
 * call reach the same notification without any stored state. The channel is created on every show,
 * so calling prepare first is optional. On Android 14 and newer, canUseFullScreenIntent and
 * openFullScreenIntentSettings let the caller check and request the full-screen permission.
 */
package com.brasaza.shuyushe.callnative

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.brasaza.shuyushe.MainActivity
import com.brasaza.shuyushe.R

object IncomingCallNotifier {
    private const val NOTIFICATION_BASE_ID = 43_000
    const val CHANNEL_ID = "rtc_incoming_calls_v1"
    /**
     * These action values go under EXTRA_CALL_ACTION so MainActivity or CallActionReceiver can
     * tell which entry point fired.
     */
    const val ACTION_OPEN = "open"
    const val ACTION_ANSWER = "answer"
    const val ACTION_REJECT = "reject"
    const val EXTRA_CALL_ACTION = "com.brasaza.shuyushe.call.ACTION"
    const val EXTRA_CALL_ID = "com.brasaza.shuyushe.call.ID"
    const val EXTRA_CALLER_NAME = "com.brasaza.shuyushe.call.CALLER_NAME"
    const val EXTRA_IS_VIDEO = "com.brasaza.shuyushe.call.IS_VIDEO"

    fun prepare(context: Context) {
        createChannel(context)
    }

    fun show(
        context: Context,
        callId: String,
        callerName: String,
        video: Boolean
    ): Boolean {
        prepare(context)
        val openIntent = activityIntent(context, ACTION_OPEN, callId, callerName, video)
        val answerIntent = receiverIntent(context, ACTION_ANSWER, callId, callerName, video)
        val rejectIntent = receiverIntent(context, ACTION_REJECT, callId, callerName, video)
        // Example: a callId whose hashCode is -1 masks to 4095, giving id 47095 and request codes
        // 141285 to 141287. Every id lies in 43000..47095 because the mask also clears the sign bit.
        val notificationId = notificationId(callId)
        // Each PendingIntent gets its own request code (3*id, 3*id+1, 3*id+2), so calls whose ids
        // are one or two apart never share a code. Intent matching ignores extras, so with equal
        // codes two broadcast intents would resolve to one PendingIntent, and FLAG_UPDATE_CURRENT
        // would overwrite the first one's extras with the second's.
        val openPendingIntent = PendingIntent.getActivity(
            context,
            notificationId * 3,
            openIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val answerPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId * 3 + 1,
            answerIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val rejectPendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId * 3 + 2,
            rejectIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val callTypeText = if (video) "视频" else "语音"
        // The notification is ongoing and not auto-cancelled, so it stays until cancel is called
        // with the same callId. A blank caller name falls back to a fixed title, and the
        // full-screen intent reuses the open PendingIntent.
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_call_notification)
            .setContentTitle(callerName.ifBlank { "新的来电" })
            .setContentText("邀请你进行${callTypeText}通话")
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setColor(Color.rgb(36, 103, 242))
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(openPendingIntent)
            .setFullScreenIntent(openPendingIntent, true)
            .addAction(0, "拒绝", rejectPendingIntent)
            .addAction(0, "接听", answerPendingIntent)
            .build()
        // A SecurityException from notify is reported as false instead of propagating, so the
        // caller can react when posting is refused.
        return try {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
            true
        } catch (_: SecurityException) {
            false
        }
    }

    /**
     * This recomputes the id from callId, so it removes whatever notification show posted under
     * that id.
     */
    fun cancel(context: Context, callId: String) {
        NotificationManagerCompat.from(context).cancel(notificationId(callId))
    }

    fun canUseFullScreenIntent(context: Context): Boolean {
        // Below Android 14 there is no separate permission to query, so true is returned
        // unconditionally.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return true
        val manager = context.getSystemService(NotificationManager::class.java)
        return manager.canUseFullScreenIntent()
    }

    fun openFullScreenIntentSettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
        val intent = Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT).apply {
            data = Uri.parse("package:${context.packageName}")
            // NEW_TASK is required because the context passed in may not be an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    private fun createChannel(context: Context) {
        // Notification channels exist only from Android 8, so earlier versions skip this step and
        // rely on the builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "音视频来电",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "显示语音和视频来电提醒"
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableVibration(true)
            // The channel itself plays no sound and only vibrates.
            setSound(null, null)
        }
        manager.createNotificationChannel(channel)
    }

    private fun activityIntent(
        context: Context,
        action: String,
        callId: String,
        callerName: String,
        isVideo: Boolean
    ): Intent = Intent(context, MainActivity::class.java).apply {
        // SINGLE_TOP hands the intent to an existing top MainActivity instead of stacking a new
        // one.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
        putCallExtras(action, callId, callerName, isVideo)
    }

    private fun receiverIntent(
        context: Context,
        action: String,
        callId: String,
        callerName: String,
        isVideo: Boolean
    ): Intent = Intent(context, CallActionReceiver::class.java).apply {
        putCallExtras(action, callId, callerName, isVideo)
    }

    /**
     * All three intents carry the same four extras, and only the action value differs.
     */
    private fun Intent.putCallExtras(
        action: String,
        callId: String,
        callerName: String,
        isVideo: Boolean
    ) {
        putExtra(EXTRA_CALL_ACTION, action)
        putExtra(EXTRA_CALL_ID, callId)
        putExtra(EXTRA_CALLER_NAME, callerName)
        putExtra(EXTRA_IS_VIDEO, isVideo)
    }

    // Keeps ids per call in a fixed range above the base; request codes are derived from id * 3.
    private fun notificationId(callId: String): Int =
        NOTIFICATION_BASE_ID + (callId.hashCode() and 0xFFF)
}
