package com.melvinia.beacon.internal.data.remote.chat

import com.melvinia.beacon.internal.data.extensions.nowUTCFormattedToApi

data class ChatEventApi(
    val id: String,
    val type: ChatEventType,
    val body: String? = null,
    val createdAt: String = nowUTCFormattedToApi(),
    val author: UserApi? = null,
    val attachments: List<ChatAttachmentApi>? = null,
    val unfurledMedia: List<UnfurledMediaApi>? = null
) {
    /**
     * An author without an id is known only on the device.
     */
    val isAuthorAnonymous: Boolean
        get() = author != null && author.id == null

    fun isAuthorAnAgent(): Boolean = author?.type == AuthorType.agent
}

@Suppress("EnumEntryName")
enum class ChatEventType {
    message,
    lineItem,
    isTypingMessage,
    attachment,
    unfurledMedia
}

/**
 * Where an event stands on the device; never sent to the server.
 */
enum class ChatEventStatus {
    TO_UPLOAD,
    WAITING_CHAT_CREATION,
    SUBJECT,
    SENT,
    RECEIVED,
    FAILED,
    LOCAL_ONLY
}
