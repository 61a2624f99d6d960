/*
 * Helpers for conversation screens: a check on a Uri's scheme, HTML to styled text, and API
 * timestamps to a local date and time.
 */
package com.melvinia.beacon.internal.presentation.extensions

import android.content.ContentResolver
import android.net.Uri
import android.text.Spanned
import androidx.core.text.HtmlCompat
import java.text.DateFormat
import java.time.Instant
import java.util.Date

internal val Uri.isFileScheme: Boolean
    get() = scheme == ContentResolver.SCHEME_FILE

/**
 * Legacy mode separates block elements with blank lines, unlike fromHtmlCompact.
 */
internal fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** An ISO-8601 instant as the local date and time, e.g. "Dec 16, 2026, 6:04 PM". */
internal fun String.formatForConversationTitle(): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date.from(Instant.parse(this)))
