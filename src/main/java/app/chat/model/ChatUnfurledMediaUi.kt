/*
 * Unfurled link preview that reaches the base as type unfurledMedia with fixed grouping flags.
 */
package app.chat.model

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType

/**
 * The previous-same-author flag is always true and next always false; title and description are
 * not part of the inherited isEquivalentTo check.
 */
data class ChatUnfurledMediaUi(
    private val unfurledMediaId: String,
    private val unfurledMediaStatus: ChatEventStatus,
    private val unfurledMediaAuthorUi: AuthorUi,
    private val url: String,
    private val unfurlMediaType: String,
    val title: String,
    val description: String,
    private val thumbnailUrl: String,
    private val mime: String,
    private val html: String
) : BaseChatEventUi(
    unfurledMediaId,
    ChatEventType.unfurledMedia,
    unfurledMediaStatus,
    unfurledMediaAuthorUi,
    isPreviousMessageFromSameAuthor = true,
    isNextMessageFromSameAuthor = false
)
