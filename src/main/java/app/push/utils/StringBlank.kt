/*
 * Turns blank strings, including whitespace-only ones, into null; others pass unchanged.
 */
package app.push.utils

internal fun String.nullIfBlank(): String? {
    return if (isBlank()) null else this
}
