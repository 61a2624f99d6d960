package com.melvinia.beacon.internal.presentation.extensions

import android.graphics.Color
import android.net.Uri

/**
 * A colour such as "#3366cc" as a colour int.
 */
internal fun String.parseColor(): Int = Color.parseColor(this)

/**
 * The last path segment of an image URL when it has an extension, e.g. "photo.png".
 */
internal val String.imageUrlNameAndExtension: String?
    get() = Uri.parse(this).lastPathSegment?.takeIf { it.contains('.') }

/**
 * An article preview on one line: runs of white space (line breaks too) become one space.
 */
internal fun String.cleanUpPreview(): String = replace(Regex("\\s+"), " ").trim()
