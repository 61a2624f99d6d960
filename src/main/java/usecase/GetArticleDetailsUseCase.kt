/*
 * Wraps the API call for one article in a Result: the article, NotFound, or Error after logging
 * the cause with the article id. Only HttpException and IOException are caught; any other
 * exception reaches the caller.
 */
package usecase

import api.remote.ApiClient
import com.melvinia.beacon.internal.core.model.ArticleDetailsApi
import java.io.IOException
import logging.AppLogger
import retrofit2.HttpException

/**
 * Fetches one article. A 404 from the API is NotFound; any other HTTP or network failure is Error.
 */
internal class GetArticleDetailsUseCase(private val apiClient: ApiClient) {

    suspend fun execute(articleId: String): Result = try {
        Result.Success(apiClient.getArticleById(articleId))
    } catch (e: HttpException) {
        if (e.code() == HTTP_NOT_FOUND) Result.NotFound else failed(articleId, e)
    } catch (e: IOException) {
        failed(articleId, e)
    }

    /**
     * Logged here because Error carries no detail, so the log is the only record of the cause.
     */
    private fun failed(articleId: String, cause: Exception): Result {
        AppLogger.e(cause, "Loading article $articleId failed")
        return Result.Error
    }

    sealed class Result {
        data class Success(val article: ArticleDetailsApi) : Result()
        object NotFound : Result()
        object Error : Result()
    }

    private companion object {
        const val HTTP_NOT_FOUND = 404
    }
}
