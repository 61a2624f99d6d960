/*
 * Turns conversation reply pushes into system notifications, one per conversation. show fills in a
 * default title and agent name when the payload lacks them. It then merges the reply into the
 * conversation's active notification, or posts a new one. onReplySent adds the customer's sent
 * reply to a notification that is still showing, and clearNotification cancels it. The
 * notification id comes from the conversation id, and both the tap intent and the reply intent
 * carry that conversation id, so a tap or a reply leads back to the same conversation.
 */
package notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.common.LabelResolver
import app.notifications.NotificationPresenter
import app.push.BeaconConversationReplyNotification
import app.push.NotificationPoster
import com.melvinia.beacon.internal.presentation.push.receiver.NotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity

/**
 * Shows replies to the customer's conversations: one notification per conversation, new replies
 * merged into it while it is showing. A tap opens the conversation; its reply action goes to
 * [NotificationReplyReceiver] with the conversation's id.
 */
internal class ConversationNotificationDisplayer(
    private val context: Context,
    private val presenter: NotificationPresenter,
    private val androidNotifications: NotificationPoster,
    private val stringResolver: LabelResolver,
) : ConversationReplyNotifier {

    fun show(notification: BeaconConversationReplyNotification) {
        val conversationId = notification.conversationId
        // Depends only on the conversation id, so show, onReplySent and clearNotification reach
        // the same notification for one conversation.
        val notificationId = notificationId(conversationId)
        val title = notification.title ?: stringResolver.conversationDefaultTitle()
        // Uses the general notification channel, not the chat channel.
        val builder = presenter.createNotificationBuilder(conversationIntent(conversationId), stringResolver.notificationChannelId())
        val sender = presenter.createAgentPerson(
            context,
            notification.agentName ?: stringResolver.conversationDefaultAgentName(),
            notification.agentPhotoUrl,
        )
        val replyIntent = replyIntent(notificationId, conversationId)
        // Merging is attempted only when a notification with this id is still active; otherwise,
        // or when the presenter reports no merge, a new one is posted under the same id.
        val active = androidNotifications.findActiveNotification(notificationId)
        val updated = active != null &&
            presenter.updateActiveNotification(notificationId, active, builder, title, notification.body, sender, replyIntent)
        if (!updated) {
            presenter.showNotification(notificationId, builder, title, notification.body, sender, replyIntent)
        }
    }

    override fun onReplySent(notificationId: Int, conversationId: String, reply: String) {
        // A dismissed notification is left alone; the reply is not shown anywhere.
        val active = androidNotifications.findActiveNotification(notificationId) ?: return
        // Rebuilt with this conversation's tap intent, so the updated notification still opens the
        // right conversation.
        val builder = presenter.createNotificationBuilder(conversationIntent(conversationId), stringResolver.notificationChannelId())
        presenter.updateActiveNotification(
            notificationId, active, builder,
            message = reply,
            sender = presenter.createUserPerson(),
            directReplyAction = replyIntent(notificationId, conversationId),
        )
    }

    /**
     * Cancels by the same derived id that show uses, so it needs the same conversation id.
     */
    fun clearNotification(conversationId: String) {
        presenter.cancelNotification(notificationId(conversationId))
    }

    private fun notificationId(conversationId: String) = conversationId.hashCode()

    // The uri names the conversation, so each notification's tap gets its own system PendingIntent.
    private fun conversationIntent(conversationId: String) =
        ConversationActivity.intent(context, conversationId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setData(Uri.fromParts("conversation", conversationId, null))

    /**
     * Carries both ids, so the reply handler can pass them back to onReplySent.
     */
    private fun replyIntent(notificationId: Int, conversationId: String) =
        Intent(context, NotificationReplyReceiver::class.java)
            .setAction("com.melvinia.beacon.ui.ACTION_REPLY")
            .putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
            .putExtra("com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID", conversationId)
}
