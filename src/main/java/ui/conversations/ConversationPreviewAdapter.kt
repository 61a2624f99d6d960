/*
 * Recycler adapter that inflates one conversation row per ConversationPreviewApi and fills it
 * through a view holder. In bind, the holder runs its helpers in a fixed order, and several of
 * them set the same views. bindLastUpdated first sets defaults from whether a lastThread exists.
 * bindFirstThreadStatus then has the final say on itemReceived, and bindUnreadIndicator has the
 * final say on unreadIndicator. Reordering the calls in bind changes what each row shows. A row
 * tap goes to the itemClick passed to the constructor, through a throttled listener on itemRoot.
 */
package ui.conversations

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.common.LabelResolver
import app.listing.DiffItemAdapter

import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.ConversationPreviewApi
import com.melvinia.beacon.internal.domain.model.ConversationThreadPreviewApi
import com.melvinia.beacon.internal.domain.model.PreviousMessageCreatedBy
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.extensions.fromHtml
import com.melvinia.beacon.ui.R

import agents.AgentsRenderData
import agents.fromParticipant

import android.widget.TextView

import view.extensions.makeVisible
import view.extensions.setGone
import view.extensions.setThrottledClickListener
import view.extensions.setVisibleOrGone

internal class ConversationPreviewAdapter(
        itemClick: (ConversationPreviewApi) -> Unit,
        private val stringResolver: LabelResolver
) : DiffItemAdapter<ConversationPreviewApi>(ConversationPreviewDiff.callback, itemClick) {

    /**
     * Inflates without attaching to the parent, as the RecyclerView adds the row itself, and
     * shares the adapter's resolver with each holder.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<ConversationPreviewApi> {
        val inflater = LayoutInflater.from(parent.context)
        return ConversationPreviewViewHolder(
                inflater.inflate(R.layout.hs_beacon_item_conversations, parent, false),
                stringResolver
        )
    }

    internal class ConversationPreviewViewHolder(
            private val containerView: View,
            private val stringResolver: LabelResolver
    ) : ItemViewHolder<ConversationPreviewApi>(containerView) {

        private val participants = containerView.findViewById<AgentsView>(R.id.participants)
        private val itemReceived = containerView.findViewById<TextView>(R.id.itemReceived)
        private val lastUpdatedLabel = containerView.findViewById<TextView>(R.id.lastUpdatedLabel)
        private val lastUpdated = containerView.findViewById<TextView>(R.id.lastUpdated)
        private val lastThread = containerView.findViewById<TextView>(R.id.lastThread)
        private val firstThread = containerView.findViewById<TextView>(R.id.firstThread)
        private val infoLayout = containerView.findViewById<View>(R.id.infoLayout)
        private val totalThreads = containerView.findViewById<TextView>(R.id.totalThreads)
        private val unreadIndicator = containerView.findViewById<View>(R.id.unreadIndicator)

        init {
            // Set once per holder, because holders are reused across items and the config does not
            // depend on the item.
            participants.setConfig(AgentsView.Config.SimpleMode(R.dimen.hs_beacon_conversations_participants_size, 0.2f))
        }

        @SuppressLint("SetTextI18n")
        private fun bindReceivedText() {
            // Builds the label from two resolved strings joined by a period; the lint suppression
            // covers this concatenated text.
            itemReceived.text = stringResolver.received() + ". " + stringResolver.waitingForAnAnswer()
            lastUpdatedLabel.text = stringResolver.lastUpdated()
        }

        private fun bindParticipants(message: ConversationPreviewApi) {
            message.agents.let {
                // Converts each agent with fromParticipant in list order, hides online dots and
                // animates the change.
                participants.renderAgents(AgentsRenderData(it.map { fromParticipant(it) }), showOnlineIndicator = false, animate = true)
            }
        }

        private fun bindLastThread(message: ConversationThreadPreviewApi) {
            // The check is true when the creator is null or is self. So the preview text appears
            // only for a known non-self author, even though bindLastUpdated has just made the view
            // visible.
            if (message.createdBy?.isSelf != false) {
                lastThread.setGone()
            } else {
                lastThread.text = message.preview
                lastThread.makeVisible()
            }

        }


        /**
         * The first thread came from self. With no lastThread the received label shows. Otherwise
         * it follows the last author: it shows if that author is self or unknown and hides for
         * anyone else. If the first thread came from someone else, the label hides.
         */
        private fun bindItemReceived(createdBy: PreviousMessageCreatedBy, message: ConversationPreviewApi) {
            when {
                createdBy.isSelf && message.lastThread == null -> itemReceived.makeVisible()
                createdBy.isSelf -> bindFirstThreadSender(message)
                else -> itemReceived.setGone()
            }
        }

        private fun bindSubject(message: ConversationPreviewApi) {
            // A null or blank subject falls back to the first thread's HTML preview as text, or an
            // empty string when there is no preview.
            firstThread.text = if (message.subject.isNullOrBlank()) {
                message.firstThread?.preview?.fromHtml() ?: ""
            } else {
                message.subject
            }
        }

        private fun bindFirstThreadSender(message: ConversationPreviewApi) {
            // A null lastThread or a null creator counts as self here, so the label stays visible.
            itemReceived.setVisibleOrGone(message.lastThread?.createdBy?.isSelf ?: true)
        }

        @SuppressLint("SetTextI18n")
        private fun bindLastUpdated(message: ConversationPreviewApi) {
            // A lastThread turns on the info area and the preview; without one, both are hidden.
            message.lastThread?.let { threadPreview ->
                itemReceived.setGone()
                lastThread.makeVisible()
                infoLayout.makeVisible()
                bindLastThread(threadPreview)
                // The leading space separates the value from lastUpdatedLabel. The justNow label
                // is passed to relativeTime.
                lastUpdated.text = " " + threadPreview.createdAt.relativeTime(stringResolver.justNow())
            } ?: run {
                // With no last thread the label shows, as for a self-authored first thread;
                // bindFirstThreadStatus may hide it again.
                itemReceived.makeVisible()
                infoLayout.setGone()
                lastThread.setGone()
            }
        }

        private fun bindFirstThreadStatus(message: ConversationPreviewApi) {
            // If the first thread has no creator, itemReceived keeps the state bindLastUpdated
            // gave it. If there is no first thread at all, it is hidden.
            message.firstThread?.let {
                it.createdBy?.let { createdBy ->
                    bindItemReceived(createdBy, message)
                }

            } ?: run {
                itemReceived.setGone()
            }
        }

        private fun bindThreadCount(message: ConversationPreviewApi) {
            when {
                // The count shows only alongside a lastThread; otherwise the unread dot is hidden
                // here too.
                message.lastThread != null -> {
                    totalThreads.text = message.threadCount.toString()
                    totalThreads.makeVisible()
                }
                else -> {
                    totalThreads.setGone()
                    unreadIndicator.setGone()
                }
            }
        }

        private fun bindUnreadIndicator(message: ConversationPreviewApi) {
            val thread = message.lastThread
            val creator = thread?.createdBy
            when {
                // The dot shows only for a non-self last message whose customerViewed is exactly
                // false; null or true hides it.
                thread != null && creator != null && !creator.isSelf -> {
                    unreadIndicator.setVisibleOrGone(thread.customerViewed == false)
                }
                else -> {
                    unreadIndicator.setGone()
                }
            }
        }

        override fun bind(item: ConversationPreviewApi, itemClick: (ConversationPreviewApi) -> Unit) {
            // Runs before the others so the label texts are set each time a reused holder is
            // bound.
            bindReceivedText()
            bindSubject(item)
            bindLastUpdated(item)
            bindThreadCount(item)
            bindParticipants(item)
            bindFirstThreadStatus(item)
            bindUnreadIndicator(item)
            // Set on every bind so the listener captures the current item rather than a previously
            // bound one.
            containerView.findViewById<View>(R.id.itemRoot).setThrottledClickListener { itemClick.invoke(item) }
        }
    }
}
