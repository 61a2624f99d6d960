/*
 * Sealed ViewAction intents for one conversation: loading it, paging threads, marking reads,
 * downloading attachments, following links, or starting one.
 */
package app.error

import app.mvi2.ViewAction
import com.melvinia.beacon.internal.domain.model.BeaconAttachment

internal sealed class ConversationAction : ViewAction {
    data class GetConversation(
        val conversationId: String
    ) : ConversationAction()

    /**
     * Pairs the conversation id with a page number.
     */
    data class GetMoreConversationThreads(
        val conversationId: String,
        val page: Int
    ) : ConversationAction()

    data class ThreadRead(
        val threadId: String
    ) : ConversationAction()

    data class DownloadThreadAttachment(
        val conversationId: String,
        val attachment: BeaconAttachment
    ) : ConversationAction()

    /**
     * Same url-plus-map shape as the article link action.
     */
    data class LinkClicked(
        val url: String,
        val linkedArticleUrls: Map<String, String>
    ) : ConversationAction()

    object ConversationStart : ConversationAction()
}
