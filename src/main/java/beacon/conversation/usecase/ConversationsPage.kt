/*
 * A page of conversation previews, with flags for further pages and first page.
 */
package beacon.conversation.usecase

import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

internal data class ConversationsPage(
    val items: List<ConversationPreviewApi>,
    val hasMore: Boolean,
    val isFirstPage: Boolean
)
