/*
 * Declares the contract notification presenters fulfil and gives default code for building a
 * sender Person and for turning HTML into notification text. A builder from
 * createNotificationBuilder is passed to showNotification for a new notification, or to
 * updateActiveNotification when one is already on screen. In this package's implementations both
 * paths call addDirectReplyAction and addActions on that builder before posting.
 */
package app.notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import app.common.GlideImageLoader
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.internal.presentation.extensions.fromHtmlCompact

interface NotificationPresenter {

    fun createUserPerson(): Person

    /**
     * A null URL skips the download, and a null bitmap from the loader leaves the Person without
     * an icon, so a failed download still yields a named sender.
     */
    fun createAgentPerson(
        context: Context,
        agentName: String,
        agentPhotoUrl: String?,
    ): Person {
        val avatarBitmap: Bitmap? = agentPhotoUrl?.let { url ->
            GlideImageLoader.downloadBitmap(context, url)
        }
        return Person.Builder().apply {
            setName(agentName)
            if (avatarBitmap != null) {
                setIcon(IconCompat.createWithBitmap(avatarBitmap))
            }
        }.build()
    }

    fun createNotificationBuilder(
        onPressLaunchActivityIntent: Intent,
        channelId: String,
    ): NotificationCompat.Builder

    fun cancelNotification(notificationId: Int)

    fun addDirectReplyAction(messageReplyIntent: Intent, builder: NotificationCompat.Builder)

    /**
     * Returns whether the update was posted. In the reply implementation a null title keeps the
     * conversation title already on screen.
     */
    fun updateActiveNotification(
        notificationId: Int,
        activeNotification: Notification,
        notificationBuilder: NotificationCompat.Builder,
        title: String? = null,
        message: String,
        sender: Person,
        directReplyAction: Intent? = null,
    ): Boolean

    fun showNotification(
        notificationId: Int,
        notificationBuilder: NotificationCompat.Builder,
        title: String,
        message: String,
        sender: Person? = null,
        directReplyAction: Intent? = null,
    )

    fun addActions(notificationId: Int, builder: NotificationCompat.Builder)

    /**
     * Null in gives null out; otherwise the HTML is converted by the fromHtml extension and
     * leading and trailing whitespace is trimmed.
     */
    fun formatHtml(htmlMessage: String?): CharSequence? {
        return htmlMessage
            ?.fromHtml()
            ?.trim()
    }

    /**
     * Same as formatHtml but through the compact conversion, which the presenters use for titles.
     */
    fun formatHtmlCompact(htmlMessage: String?): CharSequence? {
        return htmlMessage
            ?.fromHtmlCompact()
            ?.trim()
    }
}
