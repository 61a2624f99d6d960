/*
 * Binds an unfurled link preview's title and description into two text views and applies the
 * shared container styling based on whether the previous message has the same author.
 */
package chat.view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chat.model.ChatUnfurledMediaUi
import com.melvinia.beacon.ui.R

internal class UnfurledLinkViewHolder(view: View) :
    BaseChatViewHolder<ChatUnfurledMediaUi>(view) {

    /**
     * These views are looked up once at construction, so each bind reuses the same references.
     */
    private val titleView: TextView = view.findViewById(R.id.chatItemUnfurledTitle)
    private val descriptionView: TextView = view.findViewById(R.id.chatItemUnfurledDescription)
    private val rootContainer: ViewGroup = view.findViewById(R.id.chatItemRootContainer)

    fun bind(event: ChatUnfurledMediaUi) {
        titleView.text = event.title
        descriptionView.text = event.description
        setupContainer(rootContainer, event.isPreviousMessageFromSameAuthor)
    }
}
