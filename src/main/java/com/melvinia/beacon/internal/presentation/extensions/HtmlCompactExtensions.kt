package com.melvinia.beacon.internal.presentation.extensions

import android.text.Spanned
import androidx.core.text.HtmlCompat

/** Like fromHtml, with block elements separated by single line breaks. */
internal fun String.fromHtmlCompact(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
