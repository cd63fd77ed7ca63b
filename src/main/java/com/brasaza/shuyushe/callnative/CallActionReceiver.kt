/*
 * Handles answer and reject broadcasts for an incoming call. It drops any broadcast that has no
 * call ID or carries another action, records the action in CallEventStore so the JS side can read
 * it later, and cancels the incoming-call notification. For answer it also brings MainActivity
 * forward, copying the call details from the broadcast.
 */
package com.brasaza.shuyushe.callnative

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brasaza.shuyushe.MainActivity

/**
 * 处理来电通知上的接听/拒绝操作，只接受带有效 callId 的 answer / reject。
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("com.brasaza.shuyushe.call.ACTION").orEmpty()
        val callId = intent.getStringExtra("com.brasaza.shuyushe.call.ID").orEmpty()

        // A missing extra becomes an empty string through orEmpty, so it is rejected here as well.
        if (callId.isBlank() || action !in setOf("answer", "reject")) {
            return
        }

        CallEventStore.append(context, action, callId)
        IncomingCallNotifier.cancel(context, callId)

        if (action == "answer") {
            val activityIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because a receiver's Context is not an Activity. SINGLE_TOP
                // hands the intent to a MainActivity already at the top instead of creating
                // another one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("com.brasaza.shuyushe.call.ACTION", action)
                putExtra("com.brasaza.shuyushe.call.ID", callId)
                putExtra("com.brasaza.shuyushe.call.CALLER_NAME", intent.getStringExtra("com.brasaza.shuyushe.call.CALLER_NAME"))
                putExtra("com.brasaza.shuyushe.call.IS_VIDEO", intent.getBooleanExtra("com.brasaza.shuyushe.call.IS_VIDEO", false))
            }
            context.startActivity(activityIntent)
        }
    }
}
