package com.melvinia.beacon.internal.presentation.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat

/**
 * The "mark as read" action of a reply notification: dismisses the notification it came from.
 */
class MarkAsReadReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.hasExtra("android.intent.extra.NOTIFICATION_ID")) {
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0))
        }
    }
}
