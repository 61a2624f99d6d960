package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.push.reply.ChatNotificationReplyHandler
import app.push.reply.ConversationNotificationReplyHandler

/**
 * Receives the replies typed into notifications and hands each to the handler of its action:
 * chat replies or conversation replies.
 */
class NotificationReplyReceiver : BroadcastReceiver() {

    private val chatReplyHandler = ChatNotificationReplyHandler()
    private val conversationReplyHandler = ConversationNotificationReplyHandler()

    override fun onReceive(context: Context, intent: Intent) {
        when {
            chatReplyHandler.matchesAction(intent.action) -> chatReplyHandler.onReceive(context, intent)
            conversationReplyHandler.matchesAction(intent.action) -> conversationReplyHandler.onReceive(context, intent)
        }
    }
}
