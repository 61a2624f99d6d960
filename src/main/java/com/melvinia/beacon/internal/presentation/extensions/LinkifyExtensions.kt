package com.melvinia.beacon.internal.presentation.extensions

import android.text.SpannableString
import android.text.util.Linkify

/**
 * Plain text (not read as HTML) with its web addresses, e-mail addresses and phone numbers made
 * into links.
 */
internal fun String.linkifyWithoutFromHtml(): CharSequence =
    SpannableString(this).also { Linkify.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS) }
