/*
 * Scrolls a list smoothly to its newest item, whichever end that item sits at.
 */
package view.extensions

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal fun RecyclerView.scrollToEnd() {
    // Other layout managers and empty lists are left unscrolled.
    val layoutManager = (layoutManager as? LinearLayoutManager) ?: return
    val lastItemIndex = layoutManager.itemCount
    if (lastItemIndex > 0) {
        if (layoutManager.reverseLayout) {
            smoothScrollToPosition(0)
        } else {
            smoothScrollToPosition(lastItemIndex - 1)
        }
    }
}
