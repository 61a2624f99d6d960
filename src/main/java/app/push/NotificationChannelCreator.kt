/*
 * Creates the two notification channels whose ids and names come from the label resolver, skipping
 * any channel the manager already has.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import app.common.LabelResolver

class NotificationChannelCreator(
	private val notificationManager: NotificationManager,
	private val stringResolver: LabelResolver,
) : NotificationChannelsCreator {

	override fun createChannels() {
		ensureChannel(
			channelId = stringResolver.chatNotificationChannelId(),
			channelName = stringResolver.chatNotificationChannelName()
		)

		ensureChannel(
			channelId = stringResolver.notificationChannelId(),
			channelName = stringResolver.notificationChannelName(),
		)
	}
	private fun ensureChannel(channelId: String, channelName: String) {
		// Matching is by id only, so an existing channel is left as is even if the resolver now
		// returns a different name; the null-safe check tolerates null entries.
		val channelExists = notificationManager.notificationChannels.any { it?.id == channelId }

		if (!channelExists) {
			NotificationChannel(
				channelId,
				channelName,
				NotificationManager.IMPORTANCE_DEFAULT
			).also { channel ->
				notificationManager.createNotificationChannel(channel)
			}
		}
	}
}
