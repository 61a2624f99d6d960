/*
 * Turns a list of conversation items into RecyclerView rows. There are two kinds of row: a message
 * thread, and a single "show more" row that stands in for hidden threads. getContentViewType maps
 * each item class to a private view type, createItemViewHolder picks the layout and holder for
 * that type, and each holder's bind fills the row from its item. Taps leave the adapter only
 * through the constructor callbacks, for attachments, links and the show-more row. replaceRange
 * swaps the show-more row for the threads it stood for, and clearItems also resets the linked
 * article map.
 */
package conversation

import android.annotation.SuppressLint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.Author
import app.common.LabelResolver
import app.listing.DiffItemAdapter
import app.listing.DiffItemAdapter.ItemViewHolder
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.ui.R
import view.extensions.setGone
import view.extensions.setInvisible
import view.extensions.makeVisible
import view.extensions.setHtmlText
import view.extensions.setLinkClickListener
import view.extensions.setThrottledClickListener
import view.extensions.setVisibleOrGone

/**
 * conversationId is passed unchanged with every attachment tap, and hyperlinkClicked receives each
 * tapped link together with a linked article map.
 */
internal class ConversationAdapter(
    private val conversationId: String,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    private val showMoreClicked: (Int, List<ConversationAdapterItem>) -> Unit,
    private val stringResolver: LabelResolver,
    private val hyperlinkClicked: (String, Map<String, String>) -> Unit
) : DiffItemAdapter<ConversationAdapterItem>(ConversationDiff.itemCallback) {

    /**
     * Each thread holder keeps the map it was given when it was created, so assigning a new map
     * here reaches only holders created after the assignment.
     */
    var linkedArticleIds: Map<String, String> = emptyMap()

    override fun createItemViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemViewHolder<ConversationAdapterItem> {
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than the two constants throws, so a new item subclass needs a
        // constant, a branch in getContentViewType and a layout in layoutForViewType.
        return when (viewType) {

            // Thread.
            CONTENT_VIEW_ITEM -> {
                val layoutId = layoutForViewType(viewType)
                // attachToRoot is false because the RecyclerView adds the row to the parent
                // itself.
                val view = inflater.inflate(layoutId, parent, false)
                ConversationViewHolder.ThreadViewHolder(
                    view,
                    attachmentClick,
                    conversationId,
                    stringResolver,
                    hyperlinkClicked,
                    linkedArticleIds
                )
            }

            // Show More.
            CONTENT_VIEW_EXTRA -> {
                val layoutId = layoutForViewType(viewType)
                val view = inflater.inflate(layoutId, parent, false)
                ConversationViewHolder.ShowMoreViewHolder(view, showMoreClicked, stringResolver)
            }

            else -> throw IllegalStateException("Unknown ViewType \"$viewType\" received")

        }
    }

    override fun clearItems() {
        // The base class clears the rows first, and the map is then reset so a later list starts
        // from an empty map.
        super.clearItems()
        linkedArticleIds = emptyMap()
    }

    override fun getContentViewType(position: Int): Int {
        // This when has no else because it is exhaustive over the sealed item class, so adding a
        // subclass fails to compile until it is mapped here.
        return when (getItem(position)) {
            is ConversationAdapterItem.Thread -> CONTENT_VIEW_ITEM
            is ConversationAdapterItem.ShowMore -> CONTENT_VIEW_EXTRA
        }
    }

    /**
     * Removes the last item and the item at [index], then inserts
     * [newItems] at [index].
     */
    fun replaceRange(index: Int, newItems: List<ConversationAdapterItem>) {
        // The last item is removed first so that index still points at the same item, which needs
        // index to be below the last index. For [A, B, M, C, D] with index 2 and new items [X, Y],
        // D goes first, then M, giving [A, B, C], and the insert gives [A, B, X, Y, C].
        val tempList = currentList.toMutableList()

        // Remove the last item.
        tempList.removeAt(tempList.lastIndex)

        // Remove the item at index.
        tempList.removeAt(index)

        // Insert the new items at index.
        tempList.addAll(index, newItems)

        // submitList diffs against the shown list and tells the RecyclerView each change itself.
        submitList(tempList)
    }

    private fun layoutForViewType(viewType: Int): Int {
        // Only the show-more type has its own layout, and every other value falls back to the
        // thread layout.
        return if (viewType == CONTENT_VIEW_EXTRA)
            R.layout.hs_beacon_item_conversation_show_more
        else
            R.layout.hs_beacon_item_conversation
    }

    /**
     * Holders look up their child views by id on each bind and do not cache them.
     */
    sealed class ConversationViewHolder(val containerView: View) :
        ItemViewHolder<ConversationAdapterItem>(containerView) {

        class ThreadViewHolder(
            containerView: View,
            private val attachmentClick: (BeaconAttachment, String) -> Unit,
            private val conversationId: String,
            private val stringResolver: LabelResolver,
            private val hyperlinkClicked: (String, Map<String, String>) -> Unit,
            private val linkedArticleIds: Map<String, String>
        ) : ConversationViewHolder(containerView) {

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) {
                // The cast holds because only Thread items get CONTENT_VIEW_ITEM and so reach this
                // holder.
                val thread = (item as ConversationAdapterItem.Thread).item

                // The received text is set on every bind, but the author branch below decides
                // whether it shows. Each branch sets the visibility of the button, the avatar and
                // the owner label, so a recycled row keeps nothing from the thread it showed
                // before.
                bindReceivedText()
                when (val author = thread.author) {
                    is Author.Agent -> bindOwner(author)
                    is Author.Customer -> bindMessagedReceived(thread.isLastMessage)
                    is Author.Bot -> hideOwner()
                }
                bindThreadDate(thread.createdAt)
                // The dot shows while the customer has not viewed the thread.
                bindUnreadIndicator(!thread.customerViewed)
                bindBody(thread.body, linkedArticleIds, hyperlinkClicked)
                bindAttachments(thread.attachments, attachmentClick, conversationId)
            }

            @SuppressLint("SetTextI18n")
            private fun bindReceivedText() {
                // With labels R and W this gives the text "R. W".
                containerView.findViewById<Button>(R.id.messagedReceived).text =
                    "${stringResolver.received()}. ${stringResolver.waitingForAnAnswer()}"
            }

            private fun bindMessagedReceived(showMessageReceived: Boolean) {
                // A customer's own message shows the "you" label with no avatar, and the received
                // button appears only on the last message.
                containerView.findViewById<AvatarView>(R.id.ownerImage).setGone()
                containerView.findViewById<TextView>(R.id.ownerLabel).apply {
                    text = stringResolver.you()
                    makeVisible()
                }
                containerView.findViewById<Button>(R.id.messagedReceived).setVisibleOrGone(showMessageReceived)
            }

            private fun bindOwner(owner: Author.Agent) {
                containerView.findViewById<Button>(R.id.messagedReceived).setGone()
                containerView.findViewById<AvatarView>(R.id.ownerImage).apply {
                    renderAvatarOrInitials(owner.initials, owner.image)
                    makeVisible()
                }
                // An agent with no name shows the avatar alone, and the label is hidden so that no
                // text from a previous row stays on screen.
                owner.name?.let { ownerName ->
                    containerView.findViewById<TextView>(R.id.ownerLabel).apply {
                        text = ownerName
                        makeVisible()
                    }
                } ?: containerView.findViewById<TextView>(R.id.ownerLabel).setGone()
            }

            private fun hideOwner() {
                containerView.findViewById<Button>(R.id.messagedReceived).setGone()
                containerView.findViewById<AvatarView>(R.id.ownerImage).setGone()
                containerView.findViewById<TextView>(R.id.ownerLabel).setGone()
            }

            private fun bindUnreadIndicator(display: Boolean) {
                // INVISIBLE keeps the dot's space in the layout, unlike the GONE used for the
                // other optional views.
                if (display) {
                    containerView.findViewById<ImageView>(R.id.unreadIndicator)
                        .makeVisible()
                } else {
                    containerView.findViewById<ImageView>(R.id.unreadIndicator)
                        .setInvisible()
                }
            }

            private fun bindThreadDate(date: String) {
                containerView
                    .findViewById<TextView>(R.id.threadDate)
                    .text = date.relativeTime(stringResolver.justNow())
            }

            private fun bindBody(
                body: String,
                linkedArticleIds: Map<String, String>,
                hyperlinkClickListener: (String, Map<String, String>) -> Unit
            ) {
                // An empty body hides the text view and returns before any text or link handling
                // is set up.
                if (body.isEmpty()) {
                    containerView.findViewById<TextView>(R.id.threadBody).setGone()
                    return
                }

                containerView.findViewById<TextView>(R.id.threadBody).apply {
                    text = body
                    // LinkMovementMethod lets taps on link spans in the text reach their click
                    // handlers.
                    movementMethod = LinkMovementMethod.getInstance()

                    setHtmlText()
                    // Each tapped link is forwarded with the map this holder was created with, not
                    // the adapter's current one.
                    setLinkClickListener {
                        hyperlinkClickListener(it, linkedArticleIds)
                    }
                    makeVisible()
                }
            }

            private fun bindAttachments(
                attachments: List<BeaconAttachment>,
                attachmentClick: (BeaconAttachment, String) -> Unit,
                conversationId: String
            ) {
                // With no attachments the container is hidden and the method returns, which leaves
                // any views from an earlier bind in place but hidden.
                if (attachments.isEmpty()) {
                    containerView.findViewById<LinearLayout>(R.id.attachmentsContainer).setGone()
                    return
                }

                // Remove attachment views if there's any (in case of re-binding).
                containerView.findViewById<LinearLayout>(R.id.attachmentsContainer).removeAllViews()

                // The inflated root is cast to TextView, so the attachment layout's root must be a
                // TextView. The container is passed only for layout params, since attachToRoot is
                // false.
                for (attachment in attachments) {
                    val attachmentView = LayoutInflater
                        .from(itemView.context)
                        .inflate(
                            R.layout.hs_beacon_view_conversation_attachment,
                            containerView.findViewById<LinearLayout>(R.id.attachmentsContainer),
                            false
                        ) as TextView

                    attachmentView.text = attachment.filename
                    // Each listener captures its own attachment from this iteration.
                    attachmentView.setOnClickListener {
                        attachmentClick(attachment, conversationId)
                    }
                    containerView.findViewById<LinearLayout>(R.id.attachmentsContainer)
                        .addView(attachmentView)
                }

                // The container is shown only after all its views are added, which undoes a GONE
                // left by an earlier bind with no attachments.
                containerView.findViewById<LinearLayout>(R.id.attachmentsContainer).makeVisible()
            }
        }

        class ShowMoreViewHolder(
            containerView: View,
            private val showMoreClicked: (Int, List<ConversationAdapterItem>) -> Unit,
            private val stringResolver: LabelResolver

        ) : ConversationViewHolder(containerView) {

            override fun bind(
                item: ConversationAdapterItem,
                itemClick: (ConversationAdapterItem) -> Unit
            ) {
                containerView.findViewById<Button>(R.id.showMore).apply {
                    text = stringResolver.conversationShowMore()
                    setThrottledClickListener {
                        // adapterPosition is read when the button is tapped, not when the row is
                        // bound, so it is the row's position at that moment. Together with the
                        // hidden threads it matches the index and items that replaceRange takes.
                        showMoreClicked(
                            adapterPosition,
                            (item as ConversationAdapterItem.ShowMore).hiddenItems
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Only these two values come from getContentViewType, and createItemViewHolder throws for
         * any other.
         */
        private const val CONTENT_VIEW_ITEM = -1
        private const val CONTENT_VIEW_EXTRA = -2
    }
}
