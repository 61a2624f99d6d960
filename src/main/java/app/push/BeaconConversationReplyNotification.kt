package app.push

/**
 * A reply to one of the customer's conversations (twi_action BEACON_CONVERSATION_REPLY).
 */
data class BeaconConversationReplyNotification(
	private val action: String,
	val conversationId: String,
	val title: String?,
	val body: String,
	val agentName: String?,
	val agentPhotoUrl: String?,
) : ChatNotification() {
	companion object Factory {
		/**
		 * Throws NoSuchElementException if twi_action, conversationId or twi_body is missing.
		 */
		fun fromData(data: Map<String, String>): BeaconConversationReplyNotification {
			return BeaconConversationReplyNotification(
				action = data.getValue("twi_action"),
				conversationId = data.getValue("conversationId"),
				title = data["twi_title"],
				body = data.getValue("twi_body"),
				agentName = data["agentDisplayName"],
				agentPhotoUrl = data["agentPhotoUrl"],
			)
		}
	}
}
