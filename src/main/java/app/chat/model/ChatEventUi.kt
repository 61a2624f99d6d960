/*
 * Text chat event that adds a body, a creation time and a line-item flag to the base fields.
 */
package app.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * Each event-prefixed parameter is passed straight to BaseChatEventUi; as a data class its
 * generated equals covers every constructor value, while the inherited isEquivalentTo ignores
 * body, so an edited body with unchanged id, status and author still counts as equivalent.
 */
data class ChatEventUi(
    private val eventId: String,
    private val eventType: ChatEventType,
    private val eventStatus: ChatEventStatus,
    val body: String,
    private val createdAt: String,
    private val eventIsPreviousMessageFromSameAuthor: Boolean,
    val eventIsNextMessageFromSameAuthor: Boolean,
    /*
     * true => The previous item is a line item
     * false => The previous item isn't a line item
     */
    val isPreviousMessageLineItem: Boolean,
    private val eventAuthor: AuthorUi,
    private val eventIsUpdatingATypingMessage: Boolean
) : BaseChatEventUi(
    eventId,
    eventType,
    eventStatus,
    eventAuthor,
    eventIsUpdatingATypingMessage,
    eventIsPreviousMessageFromSameAuthor,
    eventIsNextMessageFromSameAuthor
)
