package app.push

/**
 * Lets NotificationPoster call createChannels() on every post where no channels are needed.
 */
class NoOpChannelCreator : NotificationChannelsCreator {
	override fun createChannels() {
		// Nothing to do here
	}
}
