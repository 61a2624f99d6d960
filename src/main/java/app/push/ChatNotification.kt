/*
 * Models push payloads as a closed set of chat notification variants, each built by its
 * Factory.fromData from a string map of payload keys, with an empty object for payloads that match
 * no variant. Required keys are read with getValue, which throws NoSuchElementException when a key
 * is absent, while optional keys become null.
 */
package app.push

import com.melvinia.beacon.internal.domain.model.BeaconNotification

sealed class ChatNotification : BeaconNotification {
	object EmptyNotification : ChatNotification()

	data class BeaconChatReplyNotification(
		private val action: String,
		val chatId: String,
		val eventId: String,
		val title: String?,
		val body: String,
		val agentName: String?,
		val agentPhotoUrl: String?,
	) : ChatNotification() {
		companion object Factory {
			/**
			 * Throws if twi_action, chatId, eventId or twi_body is missing, while a missing
			 * twi_title, agentDisplayName or agentPhotoUrl just becomes null.
			 */
			fun fromData(data: Map<String, String>): BeaconChatReplyNotification {
				return BeaconChatReplyNotification(
					action = data.getValue("twi_action"),
					chatId = data.getValue("chatId"),
					eventId = data.getValue("eventId"),
					title = data["twi_title"],
					body = data.getValue("twi_body"),
					agentName = data["agentDisplayName"],
					agentPhotoUrl = data["agentPhotoUrl"],
				)
			}
		}
	}

	data class BeaconChatInactivityNotification(
		private val action: String,
		val chatId: String,
		val body: String,
	) : ChatNotification() {
		companion object Factory {
			fun fromData(data: Map<String, String>): BeaconChatInactivityNotification {
				return BeaconChatInactivityNotification(
					action = data.getValue("twi_action"),
					chatId = data.getValue("chatId"),
					body = data.getValue("twi_body"),
				)
			}
		}
	}

	data class BeaconChatEndedNotification(
		private val action: String,
		val chatId: String,
		val body: String,
	) : ChatNotification() {
		companion object Factory {
			fun fromData(data: Map<String, String>): BeaconChatEndedNotification {
				return BeaconChatEndedNotification(
					action = data.getValue("twi_action"),
					chatId = data.getValue("chatId"),
					body = data.getValue("twi_body"),
				)
			}
		}
	}

	companion object
}
