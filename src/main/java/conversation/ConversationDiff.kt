/*
 * Tells the list differ how to match conversation rows across list updates. Threads match by their
 * ThreadUi id, any two show-more rows count as the same row, and contents are compared by
 * data-class equality.
 */
package conversation

import androidx.recyclerview.widget.DiffUtil

internal object ConversationDiff {

    val itemCallback: DiffUtil.ItemCallback<ConversationAdapterItem> = ItemDiffCallback()

    private class ItemDiffCallback : DiffUtil.ItemCallback<ConversationAdapterItem>() {
        override fun areItemsTheSame(
            oldItem: ConversationAdapterItem,
            newItem: ConversationAdapterItem
        ): Boolean {
            return when (oldItem) {
                is ConversationAdapterItem.ShowMore -> {
                    newItem is ConversationAdapterItem.ShowMore
                }
                is ConversationAdapterItem.Thread -> {
                    (newItem as? ConversationAdapterItem.Thread)?.let {
                        // A thread never matches a show-more row, because the cast gives null and
                        // the result is false.
                        oldItem.item.id == it.item.id
                    } ?: false
                }
            }
        }

        override fun areContentsTheSame(
            oldItem: ConversationAdapterItem,
            newItem: ConversationAdapterItem
        ): Boolean {
            // Data-class equals compares the wrapped ThreadUi or the list of hidden threads, so
            // any change in them makes the row rebind.
            return oldItem == newItem
        }
    }
}
