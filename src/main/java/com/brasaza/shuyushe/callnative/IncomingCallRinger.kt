/*
 * Plays the device's default ringtone in a loop, falling back to the default notification sound,
 * through one shared MediaPlayer guarded by a single lock. start keeps a player that is already
 * playing; otherwise it releases any old one before building a new player. stop releases the
 * player, and stopLocked assumes the caller already holds the lock.
 */
package com.brasaza.shuyushe.callnative

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.RingtoneManager

object IncomingCallRinger {
    private val lock = Any()
    private var player: MediaPlayer? = null

    fun start(context: Context): Boolean {
        synchronized(lock) {
            // Repeated start calls while ringing return true without restarting, so the sound is
            // not reset.
            if (player?.isPlaying == true) return true
            stopLocked()
            // If neither default URI exists, start returns false and no player is kept.
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                ?: return false
            return try {
                // The player is kept before setup, so stopLocked releases it if setup throws.
                MediaPlayer().also { player = it }.apply {
                    setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build()
                    )
                    setDataSource(context.applicationContext, uri)
                    isLooping = true
                    // prepare runs synchronously; any failure during setup makes start return
                    // false.
                    prepare()
                    start()
                }
                true
            } catch (_: Exception) {
                stopLocked()
                false
            }
        }
    }

    fun stop() {
        synchronized(lock) {
            stopLocked()
        }
    }

    /**
     * stop and release are wrapped separately so a failure in stop still lets release run, and
     * player is always cleared afterwards.
     */
    private fun stopLocked() {
        try {
            player?.stop()
        } catch (_: Exception) {
        }
        try {
            player?.release()
        } catch (_: Exception) {
        }
        player = null
    }
}
