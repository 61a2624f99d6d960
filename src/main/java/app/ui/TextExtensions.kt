package app.ui

import validation.TextValidator

/**
 * A null receiver is passed on unchanged, so TextValidator decides its result.
 */
fun String?.isValidText(): Boolean {
    return TextValidator.getInstance(false, true).isValid(this)
}
