/*
 * Presents notifications with no interactive controls. It inherits building, showing and
 * cancelling from the abstract presenter and turns every hook that would add actions or update in
 * place into a no-op.
 */
package app.notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import app.common.BeaconColors
import app.common.LabelResolver
import app.push.NotificationPoster

internal class NoReplyNotificationPresenter(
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

    /**
     * Always false, and nothing is posted here, so an active notification is never extended in
     * place by this presenter.
     */
    override fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String?,
        message: String,
        sender: Person,
        directReplyAction: Intent?,
    ): Boolean {
        return false
    }

    /**
     * Together with the empty reply hook, this means notifications from showNotification carry no
     * action buttons at all.
     */
    override fun addActions(notificationId: Int, builder: NotificationCompat.Builder) {
        // no additional actions
    }

    override fun addDirectReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder) {
        // no direct reply action
    }
}
