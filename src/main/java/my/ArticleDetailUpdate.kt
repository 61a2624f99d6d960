/*
 * Payload that the diff sends so the adapter rebinds only the feedback area.
 */
package my

internal sealed class ArticleDetailUpdate {
    data class FeedbackUpdate(
        val feedbackInfo: ArticleDetailState.Success.ArticleFeedbackInfoUiState
    ) : ArticleDetailUpdate()
}
