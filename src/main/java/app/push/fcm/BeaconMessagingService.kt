package app.push.fcm

import app.push.BeaconConversationReplyNotification
import app.push.ChatNotification
import app.push.ConversationNotifier
import app.push.NotificationParser
import beacon.koin.BeaconKoinComponent
import beacon.koin.BeaconKoinModules
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import datastore.BeaconDatastore
import kotlinx.coroutines.runBlocking
import lifecycle.Beacon
import notification.ChatNotificationDisplayer
import notification.ConversationNotificationDisplayer
import org.koin.core.component.get

/**
 * The push service: shows Beacon's pushes (chat events and conversation replies) and registers
 * each new push token. Pushes it doesn't know are left alone; a known push missing a required
 * field is reported to the error reporter and not shown.
 */
internal class BeaconMessagingService : FirebaseMessagingService(), BeaconKoinComponent {

    override fun onCreate() {
        super.onCreate()
        BeaconKoinModules.start(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = try {
            get<NotificationParser>().parse(message.data)
        } catch (e: NoSuchElementException) {
            Beacon.instance.services.settings.errorReporter.report("Push refused: ${e.message}")
            return
        }
        when (notification) {
            is BeaconConversationReplyNotification -> get<ConversationNotificationDisplayer>().show(notification)
            is ChatNotification.EmptyNotification -> Unit
            else -> get<ChatNotificationDisplayer>().show(notification)
        }
    }

    /** Runs on the push service's worker thread, so the registration may block it. */
    override fun onNewToken(token: String) {
        get<BeaconDatastore>().setPushToken(token)
        val notifier = get<ConversationNotifier>()
        if (notifier.hasNotifications) {
            // A failed registration is logged by the notifier; the next token or subscribe retries.
            runBlocking { runCatching { notifier.registerPushToken() } }
        }
    }
}
