/*
 * Chat attachment and link preview payloads, with a transfer status for attachments.
 */
package com.melvinia.beacon.internal.data.remote.chat

import android.net.Uri

/**
 * localUri points at the device's copy of the file and is never sent.
 */
data class ChatAttachmentApi(
    val id: String,
    val name: String,
    val url: String,
    val size: Long,
    val mime: String,
    val thumbnailUrl: ThumbnailUrl?,
    @Transient val localUri: Uri? = null,
    val attachmentStatus: ChatAttachmentStatus = ChatAttachmentStatus.Finished
)

/**
 * Only the large thumbnail URL is read; it may be absent.
 */
data class ThumbnailUrl(val large: String? = null)

/**
 * Finished is the default for attachments built without a status.
 */
enum class ChatAttachmentStatus {
    Finished,
    Downloading
}

/**
 * Only url is required; the other preview fields default to null.
 */
data class UnfurledMediaApi(
    val url: String,
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val mime: String? = null,
    val html: String? = null
)
