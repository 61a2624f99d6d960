/*
 * Sends a chat rating and optional comments through the API client, and turns any thrown error
 * into an Error result instead of rethrowing it.
 */
package app.chat.usecase

import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient

internal class RateChatUseCase(private val chatApiClient: ChatApiClient) {

    sealed class RateResult {
        data class Error(val error: Throwable) : RateResult()
        object Success : RateResult()
    }

    suspend fun rate(rating: Rating, comments: String?): RateResult {
        return try {
            chatApiClient.rateChat(rating.value, comments)
            RateResult.Success
        } catch (error: Throwable) {
            RateResult.Error(error)
        }
    }

    /**
     * Only the number goes to the API, e.g. NEGATIVE sends 3.
     */
    enum class Rating(val value: Int) { POSITIVE(1), NEUTRAL(2), NEGATIVE(3) }
}
