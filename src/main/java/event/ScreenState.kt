package event

import app.mvi2.ViewState

/**
 * View states that end a screen.
 */
sealed class ScreenState : ViewState {
    object Dismissed : ScreenState()
}
