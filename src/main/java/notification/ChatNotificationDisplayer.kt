/*
 * Turns chat push payloads into system notifications, one per chat. show drops everything while
 * the chat screen is in the foreground. Otherwise it fills in default titles and agent names for
 * each payload kind. It then merges the message into the chat's active notification, or posts a
 * new one. onReplySent adds a sent reply to a notification that is still showing, and
 * clearNotification cancels it. All three find the notification by an id derived from the chat id,
 * so callers must pass the same chat id to reach the same notification.
 */
package notification

import android.content.Context
import android.content.Intent
import app.common.LabelResolver
import app.notifications.NotificationPresenter
import app.push.ChatNotification
import app.push.NotificationPoster
import com.melvinia.beacon.internal.presentation.push.receiver.NotificationReplyReceiver
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor

/**
 * Shows chat pushes: one notification per chat, new messages merged into it while it is showing,
 * none while the chat screen is in the foreground.
 * A tap opens the chat screen; its reply action goes to [NotificationReplyReceiver].
 */
internal class ChatNotificationDisplayer(
    private val context: Context,
    private val presenter: NotificationPresenter,
    private val androidNotifications: NotificationPoster,
    private val stringResolver: LabelResolver,
    private val foregroundStatusMonitor: ChatActivityForegroundStatusMonitor,
) : ChatReplyNotifier {

    fun show(notification: ChatNotification) {
        // Checked first, so nothing is built, merged or posted while the user can already see the
        // chat.
        if (foregroundStatusMonitor.isInForeground()) return
        // Reply payloads may lack a title or agent name and fall back to default texts; inactivity
        // and ended payloads always use fixed titles, the default agent name and no photo; any
        // other ChatNotification kind shows nothing.
        when (notification) {
            is ChatNotification.BeaconChatReplyNotification -> show(
                notification.chatId,
                notification.title ?: stringResolver.chatNotificationAgentRepliedDefaultTitle(),
                notification.body,
                notification.agentName ?: stringResolver.chatNotificationDefaultAgentName(),
                notification.agentPhotoUrl,
            )
            is ChatNotification.BeaconChatInactivityNotification -> show(
                notification.chatId,
                stringResolver.chatNotificationInactivityTitle(),
                notification.body,
                stringResolver.chatNotificationDefaultAgentName(),
                null,
            )
            is ChatNotification.BeaconChatEndedNotification -> show(
                notification.chatId,
                stringResolver.chatEndedTitle(),
                notification.body,
                stringResolver.chatNotificationDefaultAgentName(),
                null,
            )
            else -> Unit
        }
    }

    private fun show(chatId: String, title: String, body: String, agentName: String, agentPhotoUrl: String?) {
        val notificationId = notificationId(chatId)
        val builder = presenter.createNotificationBuilder(chatIntent(), stringResolver.chatNotificationChannelId())
        val sender = presenter.createAgentPerson(context, agentName, agentPhotoUrl)
        // Merging is attempted only when a notification with this id is still active.
        val active = androidNotifications.findActiveNotification(notificationId)
        val updated = active != null &&
            presenter.updateActiveNotification(notificationId, active, builder, title, body, sender, replyIntent(notificationId))
        // Reached when nothing was active or the presenter reports the merge did not happen; the
        // new notification reuses the same id, so it replaces rather than duplicates.
        if (!updated) {
            presenter.showNotification(notificationId, builder, title, body, sender, replyIntent(notificationId))
        }
    }

    override fun onReplySent(notificationId: Int, reply: String) {
        // Nothing is updated once the user has dismissed the notification; the reply is then not
        // shown anywhere.
        val active = androidNotifications.findActiveNotification(notificationId) ?: return
        // A fresh builder with the chat tap intent and reply action is made for the update, so the
        // merged notification keeps both.
        val builder = presenter.createNotificationBuilder(chatIntent(), stringResolver.chatNotificationChannelId())
        presenter.updateActiveNotification(
            notificationId, active, builder,
            message = reply,
            sender = presenter.createUserPerson(),
            directReplyAction = replyIntent(notificationId),
        )
    }

    fun clearNotification(chatId: String) {
        presenter.cancelNotification(notificationId(chatId))
    }

    /**
     * Depends only on the chat id, so show, onReplySent and clearNotification all reach the same
     * notification for one chat.
     */
    private fun notificationId(chatId: String) = chatId.hashCode()

    /**
     * NEW_TASK is needed because the intent is started from a notification, outside any activity.
     */
    private fun chatIntent() = ChatActivity.intent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /**
     * The notification id travels in the standard notification-id extra, so the reply handler can
     * say which notification to update.
     */
    private fun replyIntent(notificationId: Int) = Intent(context, NotificationReplyReceiver::class.java)
        .setAction("com.melvinia.beacon.ui.ACTION_CHAT_REPLY")
        .putExtra("android.intent.extra.NOTIFICATION_ID", notificationId)
}
