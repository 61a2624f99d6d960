package com.melvinia.beacon.internal.domain.model

import documents.FileDocument

/** Why a picked attachment was refused; the message is the label the screens show. */
sealed class AttachmentUploadException(message: String) : Exception(message)

class FileTooLarge(message: String, val document: FileDocument) : AttachmentUploadException(message)

class InvalidExtension(message: String, val document: FileDocument) : AttachmentUploadException(message)

class NetworkException(message: String) : AttachmentUploadException(message)
