/*
 * Bundles one conversation's display data: subject, thread info, adapter items, draft and paging
 * flags, and a map of linked article ids.
 */
package app.chat

import com.melvinia.beacon.internal.domain.model.ThreadInfo
import conversation.ConversationAdapterItem

internal data class ConversationUi(
    val subject: String,
    val threadInfo: ThreadInfo,
    val threads: List<ConversationAdapterItem>,
    val hasDraft: Boolean,
    val hasMoreThreads: Boolean,
    val linkedArticleIds: Map<String, String>
)
