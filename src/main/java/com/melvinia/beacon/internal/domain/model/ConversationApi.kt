/*
 * Models the conversation API: paged lists of conversation previews, one conversation with its
 * first page of threads, each thread's author, attachments and chat transcript, and the bodies
 * sent to start a conversation or reply to one. Previews and threads record who wrote them, and
 * isSelf on that author tells the customer's own entries from the agents'. Page.Utils compares a
 * total with the number of items loaded so far to decide whether there is more to fetch.
 */
package com.melvinia.beacon.internal.domain.model

import android.os.Parcelable
import com.melvinia.beacon.internal.core.model.Paging
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

data class BeaconConversationsApi(
    val items: List<ConversationPreviewApi>,
    val paging: Paging
)

data class BeaconConversationsCountApi(val count: Int)

/**
 * A list entry; threadCount defaults to zero, and agents is read from the JSON field participants.
 */
data class ConversationPreviewApi(
    val id: String,
    val subject: String? = null,
    val threadCount: Int = 0,
    val firstThread: ConversationThreadPreviewApi? = null,
    val lastThread: ConversationThreadPreviewApi? = null,
    @Json(name = "participants") val agents: List<BeaconAgent> = emptyList()
)

data class ConversationThreadPreviewApi(
    val id: String? = null,
    val preview: String,
    val createdBy: PreviousMessageCreatedBy? = null,
    val createdAt: String,
    val customerViewed: Boolean? = null
)

data class PreviousMessageCreatedBy(
    val type: String,
    val name: String? = null,
    val initials: String,
    val image: String? = null
) {
    /** Threads the customer wrote come back typed "customer" or "self". */
    val isSelf: Boolean
        get() = type == "customer" || type == "self"
}

/**
 * One conversation with its first page of threads, newest first.
 */
data class ConversationApi(
    val id: String,
    val subject: String? = null,
    val participants: List<BeaconAgent> = emptyList(),
    @Json(name = "threads") val threadsPage: ConversationThreadsApi,
    val linkedArticleIds: Map<String, String> = emptyMap(),
    /** The conversation's oldest thread, whichever page of threads holds it. */
    val firstThread: ConversationThread
) {
    /**
     * Holds only the threads of the loaded page, not every thread of the conversation.
     */
    val threads: List<ConversationThread>
        get() = threadsPage.items

    /** All threads of the conversation, including those on later pages. */
    val threadCount: Int
        get() = threadsPage.paging.count
}

data class ConversationThreadsApi(
    val items: List<ConversationThread>,
    val paging: Paging
)

/**
 * With nothing else given, a thread is an unviewed message with no attachments.
 */
data class ConversationThread(
    val id: String,
    val body: String? = null,
    val type: ConversationType = ConversationType.MESSAGE,
    val createdBy: PreviousMessageCreatedBy? = null,
    val createdAt: String,
    val attachments: List<BeaconAttachment> = emptyList(),
    val customerViewed: Boolean = false,
    val preview: String? = null,
    val transcript: Transcript? = null
)

enum class ConversationType {
    @Json(name = "message") MESSAGE,
    @Json(name = "chat") CHAT,
    @Json(name = "lineitem") LINE_ITEM
}

data class Transcript(
    val agents: List<BeaconAgent> = emptyList(),
    val events: List<TranscriptEvent> = emptyList()
)

data class TranscriptEvent(
    val author: TranscriptAuthor,
    val body: String? = null,
    val createdAt: String,
    val attachments: List<BeaconAttachment> = emptyList()
)

data class TranscriptAuthor(
    val id: Long? = null,
    val type: String
) {
    /**
     * Unlike PreviousMessageCreatedBy.isSelf, only the type customer counts here, not self.
     */
    val isSelf: Boolean
        get() = type == "customer"
}

/**
 * Parcelize generates the Parcelable code, so an attachment can be put in an Intent or a Bundle.
 */
@Parcelize
data class BeaconAttachment(
    val id: String,
    val filename: String
) : Parcelable

data class ThreadInfo(val id: String, val title: String)

object Page {
    object Utils {
        /**
         * True while fewer items are loaded than the total; e.g. total 25 and loaded 20 gives
         * true, while loaded 25 or more gives false.
         */
        fun hasMorePages(total: Int, loaded: Int): Boolean = loaded < total
    }
}

/**
 * The body of a new conversation; timeline takes the TimelineEventApi items that
 * TimelineEvent.convertTimelineEventListForApi produces.
 */
data class ConversationBody(
    val subject: String?,
    val text: String,
    val email: String?,
    val name: String?,
    val customFields: List<com.melvinia.beacon.internal.core.model.CustomFieldValue>,
    val attachments: List<String>,
    val timeline: List<TimelineEventApi>,
    val sessionAttributes: Map<String, String>
)

data class ConversationReplyBody(
    val text: String,
    val attachments: List<String>
)
