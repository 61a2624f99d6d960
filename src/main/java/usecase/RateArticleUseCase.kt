/*
 * Posts helpful or not-helpful feedback for one article through the API client. It maps the
 * outcome to Success or Error, logging HTTP and I/O failures with the article id.
 */
package usecase

import api.remote.ApiClient
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import java.io.IOException
import logging.AppLogger
import retrofit2.HttpException

/**
 * Sends whether an article helped; a failed send is Error.
 */
internal class RateArticleUseCase(private val apiClient: ApiClient) {

    /**
     * Only HttpException and IOException are caught; any other exception, coroutine cancellation
     * included, reaches the caller.
     */
    suspend fun execute(rating: Rating): Result = try {
        // helpful is true only for Rating.Helpful.
        apiClient.submitArticleFeedback(rating.articleId, ArticleFeedbackBodyApi(helpful = rating is Rating.Helpful))
        Result.Success
    } catch (e: HttpException) {
        AppLogger.e(e, "Rating article ${rating.articleId}")
        Result.Error
    } catch (e: IOException) {
        AppLogger.e(e, "Rating article ${rating.articleId}")
        Result.Error
    }

    sealed class Rating {
        abstract val articleId: String

        data class Helpful(override val articleId: String) : Rating()
        data class NotHelpful(override val articleId: String) : Rating()
    }

    sealed class Result {
        object Success : Result()
        object Error : Result()
    }
}
