package app.push

interface ConversationNotifier {
	suspend fun clearConversation(convoId: String)
	suspend fun clearAll()
	/**
	 * Not suspending, unlike the clear calls, so it can be queried outside coroutines.
	 */
	fun hasNotifications(): Boolean
}
