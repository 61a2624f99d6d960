package app.push

interface ConversationNotifier {
	suspend fun subscribeToConvo(convoId: String)
	suspend fun registerPushToken()
	/**
	 * Not suspending, unlike the calls above, so it can be queried outside coroutines.
	 */
	val hasNotifications: Boolean
}
