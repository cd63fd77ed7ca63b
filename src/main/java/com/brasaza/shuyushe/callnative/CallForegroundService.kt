/*
 * Runs the ongoing-call foreground service, which keeps the microphone in use, and for video also
 * the camera, while the app is in the background. The companion's start sends a start intent
 * through ContextCompat.startForegroundService. onStartCommand then promotes the service with a
 * low-importance ongoing notification. stop, or an intent with the stop action, ends the service.
 * A volatile flag is set on start and cleared in onDestroy, so other code can call isRunning
 * without binding.
 */
package com.brasaza.shuyushe.callnative

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.brasaza.shuyushe.MainActivity
import com.brasaza.shuyushe.R

class CallForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop intent removes the notification and ends the service before any foreground
        // promotion happens.
        if (intent?.action == ACTION_STOP) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }

        // A null intent counts as audio only.
        val videoEnabled = intent?.getBooleanExtra(EXTRA_VIDEO_ENABLED, false) == true
        val foregroundTypes = foregroundTypes(intent)
        // This must follow ContextCompat.startForegroundService promptly, as Android requires of
        // services started that way. ServiceCompat passes the type mask only on versions that
        // accept it.
        ServiceCompat.startForeground(
            this,
            NOTIFICATION_ID,
            buildNotification(videoEnabled),
            foregroundTypes,
        )
        running = true
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        running = false
        super.onDestroy()
    }

    private fun foregroundTypes(intent: Intent?): Int {
        // The camera and microphone service types only exist from Android 11, so earlier versions
        // get 0 and declare no type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return 0
        }

        // For example, video true gives CAMERA or MICROPHONE, and video false gives MICROPHONE
        // alone.
        if (intent?.getBooleanExtra(EXTRA_VIDEO_ENABLED, false) == true) {
            return ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        }

        return ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android 8. Creating the same channel ID again on
        // every onCreate does not make a duplicate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val manager = getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            CHANNEL_ID,
            "正在进行的通话",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "通话期间保持麦克风和音频连接"
            // No sound and no vibration, so the ongoing-call notice never alerts the user.
            setSound(null, null)
            enableVibration(false)
        }
        manager.createNotificationChannel(channel)
    }

    private fun buildNotification(videoEnabled: Boolean): Notification {
        val contentIntent = Intent(this, MainActivity::class.java).apply {
            // Tapping the notification returns to MainActivity. CLEAR_TOP together with SINGLE_TOP
            // clears the activities above an existing instance and reuses that instance.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val contentPendingIntent = PendingIntent.getActivity(
            this,
            0,
            contentIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_call_notification)
            .setContentTitle(if (videoEnabled) "视频通话进行中" else "语音通话进行中")
            .setContentText("轻触返回通话页面")
            .setContentIntent(contentPendingIntent)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "ongoing_call"
        private const val NOTIFICATION_ID = 7101
        private const val ACTION_START = "com.brasaza.shuyushe.call.START_AUDIO"
        private const val ACTION_STOP = "com.brasaza.shuyushe.call.STOP_AUDIO"
        private const val EXTRA_VIDEO_ENABLED = "video_enabled"
        /**
         * Written by the service and read through isRunning from other threads. Volatile makes
         * each change visible to those threads.
         */
        @Volatile
        private var running = false

        fun start(context: Context, videoEnabled: Boolean = false) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, CallForegroundService::class.java)
                    .setAction(ACTION_START)
                    .putExtra(EXTRA_VIDEO_ENABLED, videoEnabled),
            )
        }

        fun stop(context: Context) {
            // stopService leads to onDestroy, which removes the notification and clears running.
            context.stopService(Intent(context, CallForegroundService::class.java))
        }

        fun isRunning(): Boolean = running
    }
}
