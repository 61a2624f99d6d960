/*
 * Models each article row as loading, load error, not found or loaded, and every case exposes an
 * articleId. The loaded case carries the API details plus the UI feedback flags.
 */
package my

import com.melvinia.beacon.internal.core.model.ArticleDetailsApi

sealed class ArticleDetailState {
    abstract val articleId: String

    data class Loading(
        override val articleId: String
    ) : ArticleDetailState()

    data class LoadingError(
        override val articleId: String
    ) : ArticleDetailState()

    data class NotFound(
        override val articleId: String
    ) : ArticleDetailState()

    data class Success(
        val detailsApi: ArticleDetailsApi,
        val feedbackInfo: ArticleFeedbackInfoUiState = ArticleFeedbackInfoUiState()
    ) : ArticleDetailState() {

        /**
         * This value is recomputed on each access as a copy of feedbackInfo. Its hasLeftFeedBack
         * comes from detailsApi, and a null flag counts as false.
         */
        val feedbackInfoWithDeviceState: ArticleFeedbackInfoUiState
            get() {
                return feedbackInfo.copy(
                    hasLeftFeedBack = detailsApi.deviceHasLeftFeedback == true
                )
            }

        /**
         * The id comes from the loaded details, so it matches the id used by the other states for
         * the same article.
         */
        override val articleId: String
            get() = detailsApi.id

        data class ArticleFeedbackInfoUiState(
            val hasLeftFeedBack: Boolean = false,
            val isSendingFeedback: Boolean = false,
            val errorSendingFeedback: Boolean = false,
            val ignoreError: Boolean = false
        )
    }
}
