/*
 * DiffUtil callback that treats previews with equal ids as the same row.
 */
package ui.conversations

import androidx.recyclerview.widget.DiffUtil
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi

object ConversationPreviewDiff {
    val callback = object : DiffUtil.ItemCallback<ConversationPreviewApi>() {
        override fun areItemsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi): Boolean {
            // Same id means the row moves or updates rather than being replaced.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ConversationPreviewApi, newItem: ConversationPreviewApi): Boolean {
            // Any difference found by equals triggers a rebind.
            return oldItem == newItem
        }
    }
}
