/*
 * Shows ArticleDetailState items in a RecyclerView, one ArticleDetailItemView per row, and diffs
 * them with ArticleDetailDiff.diffCallback. A full bind passes the item, its position, the shared
 * docsOnly flag and the click listener to the view. A FeedbackUpdate payload instead switches only
 * the feedback area to an error or a thanks state. Each holder keeps the last state it was bound
 * to so shouldAnimate can decide whether its card animates.
 */
package my

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.common.widget.stack.CardStackViewAnimatorHelper

internal class ArticleDetailAdapter(
    private val articleDetailItemClicks: ArticleDetailItemView.ArticleDetailItemClicks
) : ListAdapter<ArticleDetailState, ArticleDetailAdapter.ArticleDetailViewHolder>(ArticleDetailDiff.diffCallback) {

    /**
     * Every row shares this flag, and it is read only during a full bind, so a change reaches a
     * row only when that row is bound again.
     */
    var docsOnly: Boolean = false

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ArticleDetailViewHolder {
        // viewType is ignored, so every row gets a new ArticleDetailItemView built with the
        // parent's context.
        return ArticleDetailViewHolder(
            articleDetailItemView = ArticleDetailItemView(parent.context)
        )
    }

    override fun onBindViewHolder(
        holder: ArticleDetailViewHolder,
        position: Int
    ) {
        holder.bind(
            article = getItem(position),
            docsOnly = docsOnly,
            articleDetailItemClicks = articleDetailItemClicks
        )
    }

    override fun onBindViewHolder(
        holder: ArticleDetailViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Empty payloads, as when the diff callback returns null, fall back to a full bind.
        // Otherwise each payload is applied in turn, and any type other than FeedbackUpdate is
        // skipped.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                when (it) {
                    is ArticleDetailUpdate.FeedbackUpdate -> {
                        bindFeedbackUpdate(holder, it)
                    }
                }
            }
        }
    }

    private fun bindFeedbackUpdate(
        holder: ArticleDetailViewHolder,
        feedbackUpdate: ArticleDetailUpdate.FeedbackUpdate
    ) {
        val feedbackInfo = feedbackUpdate.feedbackInfo

        // Branch order matters: while sending, nothing changes; an error that is not ignored shows
        // the error; an ignored error or feedback already left shows thanks. For example,
        // errorSendingFeedback and ignoreError both true gives thanks, and all flags false leaves
        // the view untouched.
        when {
            feedbackInfo.isSendingFeedback -> Unit
            feedbackInfo.errorSendingFeedback && !feedbackInfo.ignoreError -> holder.showFeedbackError()
            feedbackInfo.errorSendingFeedback || feedbackInfo.hasLeftFeedBack -> holder.showFeedbackThanks()
        }
    }

    internal class ArticleDetailViewHolder(
        private val articleDetailItemView: ArticleDetailItemView
    ) : RecyclerView.ViewHolder(articleDetailItemView), CardStackViewAnimatorHelper {

        private var animated = false

        private var article: ArticleDetailState? = null

        // Animates only once, for the first item when it is no longer loading
        override fun shouldAnimate(): Boolean {
            // The apply block sets animated only when the result is true, so calls made while the
            // first row is still Loading leave it able to animate later.
            return (!animated
                && adapterPosition == 0
                && article !is ArticleDetailState.Loading)
                .apply { if (this) animated = true }
        }

        fun showFeedbackError() {
            articleDetailItemView.showFeedbackError()
        }

        fun showFeedbackThanks() {
            articleDetailItemView.showFeedbackThanks()
        }

        fun bind(
            article: ArticleDetailState,
            docsOnly: Boolean,
            articleDetailItemClicks: ArticleDetailItemView.ArticleDetailItemClicks
        ) {
            // The state is stored before the view is bound so that shouldAnimate sees the current
            // item.
            this.article = article

            articleDetailItemView.bind(
                article,
                adapterPosition,
                docsOnly,
                articleDetailItemClicks
            )
        }
    }
}
