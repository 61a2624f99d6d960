/*
 * Base for chat list items, carrying id, type, status, author and grouping flags, with
 * isEquivalentTo as the content comparison for items with the same id.
 */
package app.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

import java.io.Serializable

/**
 * Equality stays the default reference equality, so content comparison goes through
 * isEquivalentTo.
 */
@Suppress("EqualsOrHashCode")
open class BaseChatEventUi(
    val id: String,
    val type: ChatEventType,
    val status: ChatEventStatus,
    val author: AuthorUi,
    val isUpdatingATypingMessage: Boolean = false,
    val isPreviousMessageFromSameAuthor: Boolean = false,
    val isNextMessageFromSameAuthor: Boolean = false
) : Serializable {

    val isTypingMessage: Boolean
        get() = type == ChatEventType.isTypingMessage

    /**
     * Compares id, status, author id and the next-same-author flag only, so a change in type,
     * previous-same-author or typing-update flag alone still counts as equivalent.
     */
    open fun isEquivalentTo(other: BaseChatEventUi): Boolean {
        return id == other.id &&
                status == other.status &&
                author.id == other.author.id &&
                other.isNextMessageFromSameAuthor == isNextMessageFromSameAuthor
    }

}
