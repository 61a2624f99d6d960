package app.error

import app.mvi2.Intent2

/**
 * Sealed, so a `when` over auth intents must cover Login, its only case.
 */
internal sealed class AuthAction : Intent2 {
    data class Login(val email: String) : AuthAction()
}
