/*
 * Turns chat events into RecyclerView rows by using a layout resource id as the view type.
 * getItemViewType chooses the layout from the event's class, image flag, type and author.
 * onCreateViewHolder inflates that layout and picks the holder from the same id, and
 * onBindViewHolder casts the event to the class that holder expects. The click callbacks passed to
 * the constructor go only to the holders that use them.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chat.model.BaseChatEventUi
import app.chat.model.ChatEventUi
import app.chat.model.ChatMediaUi
import app.chat.model.ChatUnfurledMediaUi
import chat.view.AttachmentViewHolder
import chat.view.BaseChatViewHolder
import chat.view.CustomerImageAttachmentViewHolder
import chat.view.CustomerMessageViewHolder
import chat.view.ImageAttachmentViewHolder
import chat.view.LineItemViewHolder
import chat.view.MediaAttachmentViewHolder
import chat.view.UnfurledLinkViewHolder
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.ui.R

/**
 * The chat history: each event gets the row of its kind and author. The view type is the row's
 * layout. Agent and help-bot texts (typing included) use LineItemViewHolder's plain binding in an
 * agent bubble.
 */
internal class ChatHistoryAdapter(
    private val onOpenAttachment: (ChatMediaUi) -> Unit,
    private val onRetryAttachment: (ChatMediaUi) -> Unit,
    private val onRetryMessage: (ChatEventUi) -> Unit,
    private val onImageTap: (String, View) -> Unit
) : RecyclerView.Adapter<BaseChatViewHolder<*>>() {

    /**
     * All three adapter callbacks read rows by position from this list, so it should only change
     * through this setter.
     */
    var events: List<BaseChatEventUi> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            // Assigning replaces the whole list and redraws every row, with no diffing, so the
            // cost is one full rebind per update.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = events.size

    /**
     * The order of the branches decides the row. For example, a customer's non-image ChatMediaUi
     * skips the first branch and gets attachment_customer. A customer's lineItem event gets
     * line_item, because that check comes before fromCustomer.
     */
    override fun getItemViewType(position: Int): Int {
        val event = events[position]
        val fromCustomer = event.author.isCustomer
        return when {
            event is ChatMediaUi && event.isImage ->
                if (fromCustomer) R.layout.hs_beacon_item_chat_image_customer else R.layout.hs_beacon_item_chat_image_agent
            event is ChatMediaUi ->
                if (fromCustomer) R.layout.hs_beacon_item_chat_attachment_customer else R.layout.hs_beacon_item_chat_attachment_agent
            event is ChatUnfurledMediaUi -> R.layout.hs_beacon_item_chat_unfurled_link
            event.type == ChatEventType.lineItem -> R.layout.hs_beacon_item_chat_line_item
            fromCustomer -> R.layout.hs_beacon_item_chat_message_customer
            else -> R.layout.hs_beacon_item_chat_message_agent
        }
    }

    /**
     * Because the view type is the layout id, it is inflated directly. Any id not listed here,
     * namely agent messages and line items, gets LineItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseChatViewHolder<*> {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.hs_beacon_item_chat_image_customer -> CustomerImageAttachmentViewHolder(view, onRetryAttachment, onImageTap)
            R.layout.hs_beacon_item_chat_image_agent -> ImageAttachmentViewHolder(view, onImageTap)
            R.layout.hs_beacon_item_chat_attachment_customer -> MediaAttachmentViewHolder(view, onOpenAttachment, onRetryAttachment)
            R.layout.hs_beacon_item_chat_attachment_agent -> AttachmentViewHolder(view, onOpenAttachment)
            R.layout.hs_beacon_item_chat_unfurled_link -> UnfurledLinkViewHolder(view)
            R.layout.hs_beacon_item_chat_message_customer -> CustomerMessageViewHolder(view, onRetryMessage)
            else -> LineItemViewHolder(view)
        }
    }

    /**
     * Each cast relies on getItemViewType having picked the layout from the event's class. If an
     * event does not match the class its holder expects, the cast throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseChatViewHolder<*>, position: Int) {
        val event = events[position]
        when (holder) {
            is CustomerImageAttachmentViewHolder -> holder.bind(event as ChatMediaUi)
            is ImageAttachmentViewHolder -> holder.bind(event as ChatMediaUi)
            is MediaAttachmentViewHolder -> holder.bind(event as ChatMediaUi)
            is AttachmentViewHolder -> holder.bind(event as ChatMediaUi)
            is UnfurledLinkViewHolder -> holder.bind(event as ChatUnfurledMediaUi)
            is CustomerMessageViewHolder -> holder.bind(event as ChatEventUi)
            is LineItemViewHolder -> holder.bind(event as ChatEventUi)
        }
    }
}
