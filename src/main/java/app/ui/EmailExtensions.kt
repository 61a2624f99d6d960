package app.ui

import validation.EmailValidator

/**
 * A null receiver is passed on unchanged, so EmailValidator decides its result.
 */
fun String?.isValidEmail(): Boolean {
    return EmailValidator.getInstance(false, true).isValid(this)
}
