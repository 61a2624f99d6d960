package chat.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R

/**
 * A chat row. Rows of one author's run sit close together; the first row of a run gets more space
 * above it.
 */
internal abstract class BaseChatViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    fun setupContainer(container: ViewGroup, isPreviousMessageFromSameAuthor: Boolean) {
        val spacing = container.resources.getDimensionPixelSize(
            if (isPreviousMessageFromSameAuthor) R.dimen.hs_beacon_chat_item_grouped_spacing
            else R.dimen.hs_beacon_chat_item_spacing
        )
        container.setPadding(container.paddingLeft, spacing, container.paddingRight, container.paddingBottom)
    }

    /**
     * Spaces the row, then styles it as a continuation of the author's run or as the run's first
     * message.
     */
    fun ViewGroup.applyAuthorGrouping(
        isPreviousMessageFromSameAuthor: Boolean,
        asContinuation: () -> Unit,
        asFirstOfRun: () -> Unit
    ) {
        setupContainer(this, isPreviousMessageFromSameAuthor)
        if (isPreviousMessageFromSameAuthor) asContinuation() else asFirstOfRun()
    }
}
