package app.push

/**
 * Makes the notification channels a post needs; NotificationPoster calls it before each post.
 */
interface NotificationChannelsCreator {
	fun createChannels()
}
