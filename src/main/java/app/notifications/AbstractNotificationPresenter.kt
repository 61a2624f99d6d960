/*
 * Provides the notification behaviour shared by presenters. It builds a base NotificationCompat
 * builder with an accent colour, small icon, auto-cancel, the default notification sound and an
 * activity launched on tap. It builds the device user's Person and posts or cancels notifications
 * through NotificationPoster. showNotification turns the HTML title and message into text and
 * attaches a messaging style when a sender is given. It then calls the subclass hooks
 * addDirectReplyAction (only when a reply intent is given) and addActions before it builds and
 * posts under the given id.
 */
package app.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.common.BeaconColors
import app.common.LabelResolver
import app.push.NotificationPoster
import com.melvinia.beacon.ui.R

/**
 * Subclasses supply updateActiveNotification, addActions and addDirectReplyAction; the constructor
 * dependencies are shared by all three paths.
 */
internal abstract class AbstractNotificationPresenter(
    protected val context: Context,
    private val beaconColors: BeaconColors,
    protected val stringResolver: LabelResolver,
    protected val androidNotifications: NotificationPoster,
) : NotificationPresenter {

    /**
     * The avatar is tinted with the same primary icon colour used as the notification accent, so
     * the user's entry in a conversation matches the notification colour.
     */
    override fun createUserPerson(): Person {
        val userName = stringResolver.notificationDefaultUsersName()
        val avatar = IconCompat
            .createWithResource(
                context,
                R.drawable.hs_beacon_ic_push_nofication_user,
            )
            .setTint(beaconColors.colorPrimaryForIcons())
        return Person.Builder()
            .setName(userName)
            .setIcon(avatar)
            .build()
    }

    override fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String,
    ): NotificationCompat.Builder {
        val pendingIntent = PendingIntent.getActivity(
            context, // Context
            0, // Request code
            onPressLaunchActivityIntent, // Intent to launch when notification is clicked
            androidNotifications.defaultPendingFlags,
        )
        // setAutoCancel removes the notification once its content intent fires, and the sound is
        // the system default notification tone rather than a bundled one.
        return NotificationCompat.Builder(context, channelId)
            .setColor(beaconColors.colorPrimaryForIcons())
            .setSmallIcon(R.drawable.hs_beacon_ic_notification)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(pendingIntent)
    }

    override fun cancelNotification(notificationId: Int) {
        androidNotifications.cancelNotification(notificationId)
    }

    override fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person?,
        directReplyAction: Intent?,
    ) {
        // The title goes through the compact HTML conversion and the message through the full one;
        // both are trimmed, so whitespace left by tags at either end does not show.
        val formattedMessage = formatHtml(message)
        val formattedTitle = formatHtmlCompact(title)
        // Show a regular notification
        if (sender != null) {
            // The style is only attached when a sender exists. setBuilder ties it to this builder
            // so build() renders the message under that person; the style's user is the device user.
            val messagingStyle = NotificationCompat.MessagingStyle(createUserPerson())
                .setConversationTitle(formattedTitle)
                .addMessage(
                    /* text = */ formattedMessage,
                    /* timestamp = */ System.currentTimeMillis(),
                    /* person = */ sender,
                )
            messagingStyle.setBuilder(notificationBuilder)
        }
        // addAction appends, so the reply action, when present, comes before the actions added by
        // addActions.
        if (directReplyAction != null) {
            addDirectReplyAction(directReplyAction, notificationBuilder)
        }
        addActions(notificationId, notificationBuilder)
        // Title and text are set even when a messaging style is attached; build() comes last
        // because later changes to the builder would not reach the notification already posted.
        notificationBuilder.setContentTitle(formattedTitle)
        notificationBuilder.setContentText(formattedMessage)
        val notification = notificationBuilder.build()
        androidNotifications.postNotification(notificationId, notification)
    }

    companion object {
        /**
         * Limit used by subclasses when carrying earlier messages into an updated conversation
         * notification.
         */
        protected const val MAX_MESSAGES_TO_DISPLAY = 5
    }
}
