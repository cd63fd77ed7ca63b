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
        val action = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ACTION).orEmpty()
        val callId = intent.getStringExtra(IncomingCallNotifier.EXTRA_CALL_ID).orEmpty()

        // A missing extra becomes an empty string through orEmpty, so it is rejected here as well.
        if (callId.isBlank() || action !in setOf(IncomingCallNotifier.ACTION_ANSWER, IncomingCallNotifier.ACTION_REJECT)) {
            return
        }

        CallEventStore.append(context, action, callId)
        IncomingCallNotifier.cancel(context, callId)

        if (action == IncomingCallNotifier.ACTION_ANSWER) {
            val activityIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because a receiver's Context is not an Activity. SINGLE_TOP
                // hands the intent to a MainActivity already at the top instead of creating
                // another one.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(IncomingCallNotifier.EXTRA_CALL_ACTION, action)
                putExtra(IncomingCallNotifier.EXTRA_CALL_ID, callId)
                putExtra(IncomingCallNotifier.EXTRA_CALLER_NAME, intent.getStringExtra(IncomingCallNotifier.EXTRA_CALLER_NAME))
                putExtra(IncomingCallNotifier.EXTRA_IS_VIDEO, intent.getBooleanExtra(IncomingCallNotifier.EXTRA_IS_VIDEO, false))
            }
            context.startActivity(activityIntent)
        }
    }
}
