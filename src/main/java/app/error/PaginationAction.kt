/*
 * Paging intents: refresh, or jump to a given page number.
 */
package app.error

import app.mvi2.ViewAction

internal sealed class PaginationAction : ViewAction {
    object Refresh : PaginationAction()

    class GoToPage(val page: Int) : PaginationAction()
}
