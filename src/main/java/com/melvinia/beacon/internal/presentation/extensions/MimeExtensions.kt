/*
 * MIME type checks, ignoring case, on strings such as "image/png".
 */
package com.melvinia.beacon.internal.presentation.extensions

fun String.isImage(): Boolean = startsWith("image/", ignoreCase = true)

fun String.isGif(): Boolean = equals("image/gif", ignoreCase = true)
