/*
 * View events for how the screen ended: dismissed, closed, or closed with a rating result that
 * carries the selected HomeTab.
 */
package my

import home.HomeTab
import app.mvi2.ViewEvent

internal sealed class ScreenResult : ViewEvent {
    object Dismissed : ScreenResult()

    data class CloseScreenWithRatingResult(val selectedTab: HomeTab) : ScreenResult()

    object Closed : ScreenResult()
}
