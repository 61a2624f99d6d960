/*
 * Presents conversation notifications the user can act on. Each one gets a mark-as-read broadcast
 * action, and a reply action with inline text input when a reply intent is given. When a
 * notification is already showing, updateActiveNotification rebuilds its messaging style from the
 * posted one and carries over earlier messages, dropping the oldest at the limit. It then appends
 * the new message and reposts under the same id without alerting again. New notifications go
 * through the inherited showNotification, which calls this class's action hooks.
 */
package app.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import com.melvinia.beacon.internal.presentation.push.receiver.MarkAsReadReceiver
import com.melvinia.beacon.ui.R
import app.common.BeaconColors
import app.common.LabelResolver
import app.push.NotificationPoster

internal class ReplyNotificationPresenter(
    context: Context,
    beaconColors: BeaconColors,
    stringResolver: LabelResolver,
    androidNotifications: NotificationPoster,
) : AbstractNotificationPresenter(
    context,
    beaconColors,
    stringResolver,
    androidNotifications,
) {

    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?,
    ): Boolean {
        val formattedMessage = formatHtml(message)
        val formattedTitle = formatHtmlCompact(title)
        // Returns false without posting when the active notification has no messaging style, for
        // example one shown without a sender, leaving the caller to decide how to show the
        // message.
        val messagingStyle = buildMessagingStyle(activeNotification) ?: return false

        // A null title keeps the conversation title copied from the active notification and leaves
        // the builder's content title unchanged.
        if (formattedTitle != null) {
            messagingStyle.setConversationTitle(formattedTitle)
        }
        // The new message is appended after the copied ones, so it shows as the newest entry.
        messagingStyle.addMessage(
            NotificationCompat.MessagingStyle.Message(formattedMessage, System.currentTimeMillis(), sender),
        )

        if (directReplyAction != null) {
            addDirectReplyAction(directReplyAction, notificationBuilder)
        }
        addActions(notificationId, notificationBuilder)

        if (formattedTitle != null) {
            notificationBuilder.setContentTitle(formattedTitle)
        }
        // The rebuilt style replaces whatever style the builder held. setOnlyAlertOnce keeps the
        // repost from making a sound again while a notification with this id is still showing.
        notificationBuilder.setStyle(messagingStyle)
        notificationBuilder.setOnlyAlertOnce(true)

        val notification = notificationBuilder.build()
        androidNotifications.postNotification(notificationId, notification)

        return true
    }

    /**
     * A fresh style is built with the device user as its owner instead of reusing the extracted
     * one; only the title and messages carry over.
     */
    private fun buildMessagingStyle(activeNotification: Notification): NotificationCompat.MessagingStyle? {
        // Retrieve any existing MessagingStyle defined from previous messages
        val activeMessagingStyle =
            NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(activeNotification)
                ?: return null

        val messagingStyle = NotificationCompat.MessagingStyle(createUserPerson())
        messagingStyle.setConversationTitle(activeMessagingStyle.conversationTitle)

        // Retrieve the existing messages on that notification
        val messages = activeMessagingStyle.messages

        copyRecentMessages(messages, messagingStyle)

        return messagingStyle
    }

    private fun copyRecentMessages(
        messages: MutableList<NotificationCompat.MessagingStyle.Message>,
        messagingStyle: NotificationCompat.MessagingStyle,
    ) {
        if (messages.isEmpty()) {
            return
        }

        // First, remove if there are too many messages
        if (messages.size >= MAX_MESSAGES_TO_DISPLAY) {
            // Worked case: with a limit of 5 and five messages on screen, the oldest at index 0 is
            // dropped and four are copied, so adding the new message brings the conversation back
            // to five.
            messages.removeAt(0)
        }

        // Then, add the messages to the updated messagingStyle
        messages.forEach {
            val text = it.text
            val timestamp = it.timestamp
            val person = it.person
            // Each message is rebuilt from its text, timestamp and person, so original senders and
            // times survive the copy; no other message fields are carried over.
            messagingStyle.addMessage(NotificationCompat.MessagingStyle.Message(text, timestamp, person))
        }
    }

    override fun addDirectReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder) {
        val replyLabel = stringResolver.replyActionLabel()
        // The system stores the typed text under this key in the reply result, so whatever reads
        // the reply must use the same key.
        val remoteInput = RemoteInput.Builder("com.melvinia.beacon.ui.NOTIFICATION_KEY_REPLY")
            .setLabel(replyLabel)
            .build()

        // The system writes the typed text into this intent, which needs a mutable PendingIntent.
        // The request code is the notification id, so each notification keeps its own extras.
        val replyPendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context,
            messageReplyIntent.getIntExtra("android.intent.extra.NOTIFICATION_ID", 0),
            messageReplyIntent,
            androidNotifications.mutablePendingFlags,
        )

        // Attaching the RemoteInput turns the button into an inline text field rather than firing
        // the broadcast straight away.
        val replyAction = NotificationCompat.Action
            .Builder(
                R.drawable.hs_beacon_notif_action_reply,
                replyLabel,
                replyPendingIntent,
            )
            .addRemoteInput(remoteInput)
            .build()
        builder.addAction(replyAction)
    }

    override fun addActions(notificationId: Int, builder: NotificationCompat.Builder) {
        val markAsReadNotificationIntent = Intent(context, MarkAsReadReceiver::class.java)
        markAsReadNotificationIntent.putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)

        // The notification id as request code gives each notification its own pending intent.
        // Intents differing only in extras would otherwise match and share one, so mark-as-read
        // could carry another notification's id.
        val markAsReadNotificationPendingIntent: PendingIntent =
            PendingIntent.getBroadcast(
                context,
                notificationId,
                markAsReadNotificationIntent,
                androidNotifications.updatePendingFlags,
            )

        // Attach an action to mark all the messages as read for that notification
        val markAsReadAction = NotificationCompat.Action.Builder(
            android.R.drawable.ic_notification_clear_all,
            stringResolver.markAsReadActionLabel(),
            markAsReadNotificationPendingIntent,
        )
            .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_MARK_AS_READ)
        // The mark-as-read semantic type lets system interfaces that recognise it treat this
        // action specially; it is appended after any reply action.
        builder.addAction(markAsReadAction.build())
    }
}
