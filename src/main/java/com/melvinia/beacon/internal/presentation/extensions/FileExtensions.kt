package com.melvinia.beacon.internal.presentation.extensions

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import documents.FileDocument

private val blockedExtensions = setOf("exe", "msi", "bat", "cmd", "com", "scr", "vbs", "js", "jar", "apk", "dll", "sh")

internal val Uri.isContentScheme: Boolean
    get() = scheme == ContentResolver.SCHEME_CONTENT

/** What follows the last dot of the name, "" when there is none. */
internal val FileDocument.extension: String
    get() = name.orEmpty().substringAfterLast('.', "")

/** Executables and scripts can't be attached. */
internal val FileDocument.isValidExtension: Boolean
    get() = extension.lowercase() !in blockedExtensions

/** The name, with the extension of its MIME type added when it has none. */
internal val FileDocument.nameWithExtension: String
    get() {
        val typeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        return if (extension.isEmpty() && typeExtension != null) "${name.orEmpty()}.$typeExtension" else name.orEmpty()
    }
