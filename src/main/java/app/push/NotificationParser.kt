/*
 * Picks a notification type from the twi_action payload value; an unknown or missing action yields
 * EmptyNotification, while a known action can throw when required keys are missing.
 */
package app.push

class NotificationParser {

	fun parse(data: Map<String, String>): ChatNotification {
		return when (data["twi_action"]) {
			"BEACON_CHAT_AGENT_REPLY" -> ChatNotification.BeaconChatReplyNotification.fromData(data)
			"BEACON_CHAT_INACTIVITY" -> ChatNotification.BeaconChatInactivityNotification.fromData(data)
			"BEACON_CHAT_ENDED" -> ChatNotification.BeaconChatEndedNotification.fromData(data)
			"BEACON_CONVERSATION_REPLY" -> BeaconConversationReplyNotification.fromData(data)
			else -> ChatNotification.EmptyNotification
		}
	}
}
