/*
 * Tells the ListAdapter how to diff article states. Rows match by articleId and contents by
 * data-class equality. A change in feedback state becomes a FeedbackUpdate payload, so the row can
 * update just its feedback area.
 */
package my

import androidx.recyclerview.widget.DiffUtil

object ArticleDetailDiff {

    val diffCallback: DiffUtil.ItemCallback<ArticleDetailState> =
        object : DiffUtil.ItemCallback<ArticleDetailState>() {
            override fun areItemsTheSame(
                oldItem: ArticleDetailState,
                newItem: ArticleDetailState
            ): Boolean =
                oldItem.articleId == newItem.articleId

            override fun areContentsTheSame(
                oldItem: ArticleDetailState,
                newItem: ArticleDetailState
            ): Boolean =
                oldItem == newItem

            override fun getChangePayload(
                oldItem: ArticleDetailState,
                newItem: ArticleDetailState
            ): Any? {
                // A payload is built only when both states are Success and their derived feedback
                // state differs, including the device's has-left-feedback flag. Any other content
                // change returns null, which leads the adapter to a full bind.
                val oldArticle = oldItem as? ArticleDetailState.Success
                val newArticle = newItem as? ArticleDetailState.Success

                return if (oldArticle != null && newArticle != null &&
                    oldArticle.feedbackInfoWithDeviceState != newArticle.feedbackInfoWithDeviceState
                ) {
                    ArticleDetailUpdate.FeedbackUpdate(
                        feedbackInfo = newArticle.feedbackInfoWithDeviceState
                    )
                } else {
                    null
                }
            }
        }
}
