/*
 * Single ViewAction for logging in, carrying only the entered email.
 */
package app.error

import app.mvi2.ViewAction

internal sealed class AuthAction : ViewAction {
    data class Login(val email: String) : AuthAction()
}
