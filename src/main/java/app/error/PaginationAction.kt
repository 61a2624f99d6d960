package app.error

import app.mvi2.Intent2

internal sealed class PaginationAction : Intent2 {
    object Refresh : PaginationAction()

    /**
     * Plain class: two GoToPage values with the same page are not equal.
     */
    class GoToPage(val page: Int) : PaginationAction()
}
