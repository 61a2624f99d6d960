/*
 * Posts and cancels notifications through the system manager and precomputes PendingIntent flag
 * sets by API level. Channels are created before every post, and the post is silently dropped when
 * notifications are disabled and the permission check is not skipped.
 */
package app.push

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.os.Build
import app.platform.ApiLevel

class NotificationPoster(
	private val notificationManager: NotificationManager,
	private val notificationChannelsCreator: NotificationChannelsCreator,
) {

	@SuppressLint("NewApi")
	private fun canPost(): Boolean {
		// Short-circuits, so areNotificationsEnabled is not called when the permission check is
		// skipped.
		return ApiLevel.Instance.isPermissionCheckSkipped() || notificationManager.areNotificationsEnabled()
	}

	@SuppressLint("NewApi")
	val defaultPendingFlags = if (ApiLevel.Instance.supportsImmutableFlags()) {
		PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
	} else {
		PendingIntent.FLAG_ONE_SHOT
	}

	@SuppressLint("NewApi")
	val updatePendingFlags = if (ApiLevel.Instance.supportsImmutableFlags()) {
		PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
	} else {
		PendingIntent.FLAG_UPDATE_CURRENT
	}

	/**
	 * Unlike the two sets above, this checks the SDK level directly, since FLAG_MUTABLE exists
	 * only from Android S.
	 */
	val mutablePendingFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
		PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
	} else {
		PendingIntent.FLAG_UPDATE_CURRENT
	}

	fun cancelNotification(notificationId: Int) {
		notificationManager.cancel(notificationId)
	}

	fun postNotification(notificationId: Int, notification: Notification) {
		if (canPost()) {
			notificationChannelsCreator.createChannels()
			notificationManager.notify(notificationId, notification)
		}
	}

	@SuppressLint("NewApi")
	fun findActiveNotification(notificationId: Int): Notification? {
		return if (ApiLevel.Instance.supportsImmutableFlags()) {
			// Returns null whenever supportsImmutableFlags is false, even if the notification is
			// showing.
			notificationManager.activeNotifications.firstOrNull { sbn -> sbn.id == notificationId }?.notification } else {
			null
		}
	}
}
