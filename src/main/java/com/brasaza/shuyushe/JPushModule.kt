/*
 * Bridges the JPush SDK to React Native: JS calls initialise the SDK, read the registration id,
 * inspect and create notification channels, set aliases and badges, and drain queues of pending
 * VoIP messages and notification clicks. The companion object holds process-wide state (the
 * current ReactApplicationContext and the last known registration id), so native receivers can
 * emit events to JS and update the id even when no module method is running. VoIP messages are
 * persisted to SharedPreferences before being emitted, so JS can later pick them up with
 * consumePendingVoipMessages if the emit reached no listener. The registration id is cached both
 * in memory and in the same preferences file.
 */
package com.brasaza.shuyushe

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.brasaza.shuyushe.callnative.IncomingCallNotifier
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Native module exposed to JS as "JPushModule"; each instance re-publishes its context to the
 * companion so static emit calls reach this React instance.
 */
class JPushModule(private val ctx: ReactApplicationContext) : ReactContextBaseJavaModule(ctx) {

    /**
     * Tracked per module instance, so a new instance created with a new React context runs the SDK
     * setup again.
     */
    private var isInitialized = false

    init {
        // Publishes the context as soon as the module is built, so events emitted from native code
        // before initialize is called are not dropped.
        reactContext = ctx
    }

    override fun getName(): String = "JPushModule"

    @ReactMethod
    fun initialize(promise: Promise) {
        // Alias kept so JS can call either name; both resolve with the same registration id
        // string.
        initializeJPush(promise)
    }

    @ReactMethod
    fun initializeJPush(promise: Promise) {
        try {
            // Re-assigned on every call so emit targets this module's context even if another
            // instance wrote the companion field in between.
            reactContext = ctx
            if (!isInitialized) {
                val application = ctx.applicationContext as Application

                // The SDK setup calls run before createNotificationChannels, and only on the first
                // successful pass; an exception here leaves isInitialized false, so a later call
                // retries the whole block.
                JCollectionAuth.setAuth(application, true)
                JPushInterface.setDebugMode(false)
                JPushInterface.setThirdPushEnable(application, true)
                JPushInterface.init(application)
                JPushInterface.resumePush(application)

                createNotificationChannels(application)
                isInitialized = true
            }

            // The SDK may not have an id yet; a blank value is ignored by updateRegistrationId, so
            // lastRegistrationId keeps any id cached by an earlier call or by a native receiver.
            val id = JPushInterface.getRegistrationID(ctx)?.trim().orEmpty()
            updateRegistrationId(id)
            // The event is sent only when some id is known, which may be an earlier in-memory one
            // rather than the id just read.
            lastRegistrationId?.takeIf { it.isNotEmpty() }?.let { cachedId ->
                val params = Arguments.createMap().apply {
                    putString("registrationID", cachedId)
                    putString("status", "success")
                }
                emit("JPushRegistrationID", params)
            }

            // Resolves with the empty string rather than null when no id has been seen in this
            // process.
            promise.resolve(lastRegistrationId.orEmpty())
        } catch (e: Exception) {
            promise.reject("JPUSH_INIT_ERROR", "Failed to initialize JPush: ${e.message}", e)
        }
    }

    @ReactMethod
    fun getRegistrationId(promise: Promise) {
        try {
            val appKey = getManifestAppKey()
            val id = JPushInterface.getRegistrationID(ctx)?.trim().orEmpty()
            // Falls back to the id saved in preferences when the SDK returns nothing, so an id
            // from a previous launch is still reported.
            val resolvedId = id.takeIf { it.isNotEmpty() }?.also { updateRegistrationId(it) }
                ?: getCachedRegistrationId(ctx)

            // An empty or unsubstituted "${...}" placeholder means the manifest app key is misconfigured
            val status = when {
                // Checks run in order, so a bad app key wins over a missing id: the key
                // "${JPUSH_APPKEY}" gives config_error even when resolvedId is non-empty. The
                // ${'$'}{ escape evaluates to the two characters "${".
                appKey.isEmpty() || appKey.contains("${'$'}{") -> "config_error"
                resolvedId.isEmpty() -> "pending"
                else -> "success"
            }

            val params = Arguments.createMap().apply {
                putString("registrationID", resolvedId)
                putString("status", status)
                putString("appKey", appKey)
            }

            // The promise always returns the map, but listeners get the event only when there is
            // an id to deliver.
            if (resolvedId.isNotEmpty()) {
                emit("JPushRegistrationID", params)
            }

            promise.resolve(params)
        } catch (e: Exception) {
            promise.reject("JPUSH_GET_ID_ERROR", "Failed to get registration ID: ${e.message}", e)
        }
    }

    @ReactMethod
    fun getRegistrationID(promise: Promise) {
        getRegistrationId(promise)
    }

    @ReactMethod
    fun prepareMessageNotificationChannels(promise: Promise) {
        try {
            val application = ctx.applicationContext
            // Safe to call repeatedly, since channels are created by id and de-duplicated inside
            // createNotificationChannels.
            createNotificationChannels(application)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("NOTIFICATION_CHANNEL_CREATE_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun getMessageNotificationStatus(promise: Promise) {
        try {
            val notificationEnabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val required = requiredHighPriorityChannelIDs()
            // A channel that does not exist counts as IMPORTANCE_NONE, so any missing required id
            // makes channelsHealthy false. Before API 26 there are no channels, so only the
            // app-level switch matters.
            val channelsHealthy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                required.all { channelId ->
                    val channel = manager.getNotificationChannel(channelId)
                    (channel?.importance ?: NotificationManager.IMPORTANCE_NONE) >= NotificationManager.IMPORTANCE_HIGH
                }
            } else {
                true
            }
            val params = Arguments.createMap().apply {
                putBoolean("enabled", notificationEnabled)
                putBoolean("channelsHealthy", channelsHealthy)
                // needsAttention is true when either the app-level switch is off or any required
                // channel is below high importance.
                putBoolean("needsAttention", !notificationEnabled || !channelsHealthy)
                putString("missingXiaomiChannels", missingXiaomiChannelKinds())
            }
            promise.resolve(params)
        } catch (e: Exception) {
            promise.reject("NOTIFICATION_STATUS_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun openAppNotificationSettings(promise: Promise) {
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
            // context rather than an Activity.
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("OPEN_NOTIFICATION_SETTINGS_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun getPushStatus(promise: Promise) {
        val id = JPushInterface.getRegistrationID(ctx)?.trim().orEmpty()
        // Refreshes the cached id before reporting it; a blank SDK value leaves the previous id in
        // place.
        updateRegistrationId(id)

        val params = Arguments.createMap().apply {
            putString("registrationID", lastRegistrationId.orEmpty())
            // isNotificationEnabled returns an Int in the SDK, so it is passed through as a number
            // rather than a boolean.
            putInt("notificationEnabled", JPushInterface.isNotificationEnabled(ctx))
            putBoolean("pushStopped", JPushInterface.isPushStopped(ctx))
            putBoolean("connectionState", JPushInterface.getConnectionState(ctx))
            putString("manufacturer", Build.MANUFACTURER.orEmpty())
            putString("brand", Build.BRAND.orEmpty())
            putString("model", Build.MODEL.orEmpty())
            putString("appKey", getManifestAppKey())
            putString("missingXiaomiChannels", missingXiaomiChannelKinds())
        }

        promise.resolve(params)
    }

    @ReactMethod
    fun consumePendingVoipMessages(promise: Promise): Unit = synchronized(JPushModule) {
        try {
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A malformed stored value makes JSONArray throw, and the catch rejects before the
            // remove below, so the stored queue is left as it was.
            val saved = JSONArray(prefs.getString(KEY_PENDING_VOIP_MESSAGES, "[]"))
            val messages = Arguments.createArray()

            for (i in 0 until saved.length()) {
                // Elements that are not JSON objects are skipped rather than failing the whole
                // batch.
                val message = saved.optJSONObject(i) ?: continue
                messages.pushMap(Arguments.createMap().apply {
                    putString("messageId", message.optString("messageId"))
                    putString("extraData", message.optString("extraData"))
                    putInt("platform", message.optInt("platform"))
                    // The bridge has no long type, so the millisecond timestamp is sent as a
                    // double; values of this size convert exactly.
                    putDouble("receivedAt", message.optLong("receivedAt").toDouble())
                })
            }

            // Reading and clearing make one consume step under the companion's lock, the one
            // handleVoipMessage holds, so no call returns the same messages twice and no message
            // queued in between is removed unseen.
            prefs.edit().remove(KEY_PENDING_VOIP_MESSAGES).apply()
            promise.resolve(messages)
        } catch (e: Exception) {
            promise.reject("JPUSH_VOIP_QUEUE_ERROR", e.message, e)
        }
    }

    @ReactMethod
    @Synchronized
    fun consumePendingNotificationClicks(promise: Promise) {
        try {
            val clicks = PushClickStore.consume(ctx)
            val messages = Arguments.createArray()
            for (i in 0 until clicks.length()) {
                val click = clicks.optJSONObject(i) ?: continue
                val payload = click.optString("payload")
                messages.pushMap(Arguments.createMap().apply {
                    // The store's key is passed to JS as pushClickKey, which is the value
                    // acknowledgeNotificationClick expects.
                    putString("pushClickKey", click.optString("key"))
                    putString("content", payload)
                    putString("source", "PushClickStore")
                    putDouble("timestamp", click.optLong("timestamp").toDouble())
                })
            }
            promise.resolve(messages)
        } catch (e: Exception) {
            promise.reject("PUSH_CLICK_QUEUE_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun acknowledgeNotificationClick(key: String, promise: Promise) {
        try {
            PushClickStore.remove(ctx, key)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("PUSH_CLICK_ACK_ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun setAlias(alias: String, promise: Promise) {
        try {
            // The sequence number is the current time modulo Int.MAX_VALUE, which always fits in a
            // non-negative Int; the promise resolves once the request is handed to the SDK, not
            // when the alias is confirmed.
            JPushInterface.setAlias(
                ctx,
                (System.currentTimeMillis() % Int.MAX_VALUE).toInt(),
                alias
            )
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("JPUSH_ALIAS_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun deleteAlias(promise: Promise) {
        try {
            JPushInterface.deleteAlias(
                ctx,
                (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
            )
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("JPUSH_ALIAS_DELETE_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun setBadge(value: Int, promise: Promise) {
        try {
            JPushInterface.setBadgeNumber(ctx, value)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("JPUSH_SET_BADGE_FAILED", e.message, e)
        }
    }

    @ReactMethod
    fun resetBadge(promise: Promise) {
        // Shares setBadge's error handling, so a failure here rejects with JPUSH_SET_BADGE_FAILED.
        setBadge(0, promise)
    }

    private fun getManifestAppKey(): String {
        return try {
            val appInfo = ctx.packageManager.getApplicationInfo(
                ctx.packageName,
                PackageManager.GET_META_DATA
            )
            // Missing metadata, a missing key, or a lookup failure all yield the empty string,
            // which getRegistrationId reports as config_error.
            appInfo.metaData?.getString("JPUSH_APPKEY")?.trim().orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * Recomputed on each access; the list is trimmed, blank entries are dropped and duplicates
     * removed, so it only ever holds usable channel ids.
     */
    private val xiaomiChannelIDs: List<String>
        get() = listOf(
            BuildConfig.XIAOMI_PRIVATE_CHANNEL_ID,
            BuildConfig.XIAOMI_GROUP_CHANNEL_ID,
            BuildConfig.XIAOMI_CALL_CHANNEL_ID,
        ).map { it.trim() }.filter { it.isNotEmpty() }.distinct()

    /**
     * Each kind is listed only when its BuildConfig channel id is blank, joined with commas; with
     * the three non-blank ids given there, the result is the empty string.
     */
    private fun missingXiaomiChannelKinds(): String = listOfNotNull(
        "private".takeIf { BuildConfig.XIAOMI_PRIVATE_CHANNEL_ID.isBlank() },
        "group".takeIf { BuildConfig.XIAOMI_GROUP_CHANNEL_ID.isBlank() },
        "call".takeIf { BuildConfig.XIAOMI_CALL_CHANNEL_ID.isBlank() },
    ).joinToString(",")

    /**
     * The ids whose channels must be at high importance for getMessageNotificationStatus to report
     * healthy; jpush_channel and JPush are created here but not checked, and rtc_incoming_calls_v1
     * is checked but not created by createNotificationChannels.
     */
    private fun requiredHighPriorityChannelIDs(): List<String> = listOf(
        "sys_private_messages_v2",
        "sys_group_messages_v2",
        IncomingCallNotifier.CHANNEL_ID,
    ) + xiaomiChannelIDs

    private fun createNotificationChannels(context: Context) {
        // Notification channels exist only from API 26, so older devices need no setup.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // Local type that only pairs the id with the user-visible name and description shown in
        // system settings.
        data class ChannelSpec(
            val id: String,
            val name: String,
            val description: String,
        )

        val channels = mutableListOf(
            ChannelSpec("sys_private_messages_v2", "私聊消息", "好友私聊即时消息提醒"),
            ChannelSpec("sys_group_messages_v2", "群聊消息", "群组聊天即时消息提醒"),
            ChannelSpec("jpush_channel", "消息通知", "即时消息提醒"),
            ChannelSpec("JPush", "兼容消息通知", "旧版极光消息兼容提醒"),
        )
        // Each vendor channel is added only when its BuildConfig id is non-blank, and it is added
        // trimmed, matching the ids that xiaomiChannelIDs yields.
        if (BuildConfig.XIAOMI_PRIVATE_CHANNEL_ID.isNotBlank()) {
            channels.add(
                ChannelSpec(
                    BuildConfig.XIAOMI_PRIVATE_CHANNEL_ID.trim(),
                    "小米私聊消息",
                    "小米厂商通道好友私聊提醒",
                )
            )
        }
        if (BuildConfig.XIAOMI_GROUP_CHANNEL_ID.isNotBlank()) {
            channels.add(
                ChannelSpec(
                    BuildConfig.XIAOMI_GROUP_CHANNEL_ID.trim(),
                    "小米群聊消息",
                    "小米厂商通道群组聊天提醒",
                )
            )
        }
        if (BuildConfig.XIAOMI_CALL_CHANNEL_ID.isNotBlank()) {
            channels.add(
                ChannelSpec(
                    BuildConfig.XIAOMI_CALL_CHANNEL_ID.trim(),
                    "小米音视频来电",
                    "小米厂商通道音视频来电提醒",
                )
            )
        }

        // distinctBy keeps the first spec for any repeated id, so a duplicate vendor id cannot
        // overwrite the labels of an earlier channel.
        channels.distinctBy { it.id }.forEach { spec ->
            val channel = NotificationChannel(spec.id, spec.name, NotificationManager.IMPORTANCE_HIGH).apply {
                description = spec.description
                enableVibration(true)
                // The pattern is a 0 ms delay, 300 ms vibrate, 180 ms pause, then 300 ms vibrate.
                vibrationPattern = longArrayOf(0, 300, 180, 300)
                enableLights(true)
                setSound(soundUri, audioAttributes)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            // Creating a channel whose id already exists does not reset importance the user has
            // changed, which is why getMessageNotificationStatus reads the importance back.
            manager.createNotificationChannel(channel)
        }
    }

    companion object {
        private const val PREFS_NAME = "jpush_prefs"
        private const val KEY_REGISTRATION_ID = "registration_id"

        private const val KEY_PENDING_VOIP_MESSAGES = "pending_voip_messages"

        @Volatile
        var reactContext: ReactApplicationContext? = null

        @Volatile
        var lastRegistrationId: String? = null

        fun emit(event: String, params: WritableMap) {
            // Events are dropped silently when no React context has been published yet.
            val context = reactContext ?: return
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(event, params)
        }

        /**
         * Overload for native callers that have a Context of their own, so the id is persisted
         * even before any module exists.
         */
        fun updateRegistrationId(context: Context, id: String?) {
            val value = id?.trim().orEmpty()
            if (value.isEmpty()) return
            lastRegistrationId = value
            saveRegistrationId(context.applicationContext, value)
        }

        fun updateRegistrationId(id: String?) {
            val value = id?.trim().orEmpty()
            if (value.isEmpty()) return
            lastRegistrationId = value
            // Without a published React context the id is kept only in memory and is lost when the
            // process ends.
            reactContext?.applicationContext?.let { saveRegistrationId(it, value) }
        }

        private fun saveRegistrationId(context: Context, registrationId: String) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_REGISTRATION_ID, registrationId)
                .apply()
        }

        private fun getCachedRegistrationId(context: Context): String {
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "")
                ?.trim()
                .orEmpty()
        }

        @Synchronized
        @Throws(JSONException::class)
        fun handleVoipMessage(
            context: Context,
            messageId: String?,
            extraData: String?,
            platform: Int,
        ) {
            val message = JSONObject().apply {
                put("messageId", messageId.orEmpty())
                put("extraData", extraData.orEmpty())
                put("platform", platform)
                put("receivedAt", System.currentTimeMillis())
            }
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val saved = try {
                JSONArray(prefs.getString(KEY_PENDING_VOIP_MESSAGES, "[]"))
            } catch (_: Exception) {
                JSONArray()
            }
            // Keep at most the 20 most recent pending messages, including the new one
            val trimmed = JSONArray()
            // Keeps the newest 19 stored entries so that adding the new one gives at most 20: with
            // 25 saved, start is 6, indices 6 to 24 are copied, then the message is appended.
            val start = (saved.length() - 19).coerceAtLeast(0)
            for (i in start until saved.length()) {
                trimmed.put(saved.opt(i))
            }
            trimmed.put(message)
            // The message is persisted before the emit below, so it can still be drained by
            // consumePendingVoipMessages if no JS listener is active.
            prefs.edit().putString(KEY_PENDING_VOIP_MESSAGES, trimmed.toString()).apply()

            try {
                // Empty or non-JSON extraData throws and is swallowed, so queuing and the emit
                // still happen for messages that are not call payloads.
                val payload = JSONObject(extraData.orEmpty())
                // The snake_case keys are read first, with the camelCase spellings as fallbacks;
                // the same applies to the caller name.
                val callId = payload.optString("call_id", payload.optString("callId"))
                val isIncomingCall = payload.optString("type") == "call"
                // The incoming-call notification is shown only for type "call" with a non-blank
                // call id; video is chosen when either the boolean flag or media_type "video" is
                // present.
                if (isIncomingCall && callId.isNotBlank()) {
                    IncomingCallNotifier.show(
                        context,
                        callId,
                        payload.optString("caller_name", payload.optString("callerName")),
                        payload.optBoolean("video") || payload.optString("media_type") == "video",
                    )
                }
            } catch (_: Exception) {
            }

            emit(
                "JPushVoipMessage",
                Arguments.createMap().apply {
                    putString("messageId", messageId.orEmpty())
                    putString("extraData", extraData.orEmpty())
                    putInt("platform", platform)
                    // Reuses the timestamp stored in the queued message, so the event and the
                    // queued copy carry the same receivedAt.
                    putDouble("receivedAt", message.optLong("receivedAt").toDouble())
                },
            )
        }
    }

    @ReactMethod
    fun addListener(eventName: String) = Unit

    @ReactMethod
    fun removeListeners(count: Int) = Unit
}
