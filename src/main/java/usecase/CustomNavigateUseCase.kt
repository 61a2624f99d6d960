/*
 * Decides whether the screen a BeaconScreenSelector names can be opened. It stores a non-blank
 * signature, loads the config, and checks the selector's screen against the config's messaging or
 * docs switch. For an article, it also fetches the article. The Result tells a config that failed
 * to load (Error) or is invalid (Dismissed) apart from a screen that is switched off
 * (Unavailable), missing (NotFound) or could not be checked (Failure).
 */
package usecase

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import datastore.BeaconDatastore
import domain.ConversationRepository
import domain.LoadMode
import java.net.HttpURLConnection
import retrofit2.HttpException

/**
 * Checks that the screen a selector names can be opened: its part of the beacon is on and, for an
 * article, the article exists.
 */
internal class CustomNavigateUseCase(
    private val datastore: BeaconDatastore,
    private val repository: ConversationRepository,
) {

    suspend operator fun invoke(selector: BeaconScreenSelector, signature: String): Result {
        // A blank signature leaves the stored one unchanged.
        if (signature.isNotBlank()) datastore.setSignature(signature)
        val config = try {
            repository.getConfig(LoadMode.DEFAULT)
        } catch (e: Exception) {
            return Result.Error(e)
        }
        if (!config.isValid()) return Result.Dismissed
        // ASK depends on messaging; ANSWERS, SEARCH and ARTICLE depend on docs; any other screen
        // is NotFound.
        return when (selector.screen) {
            BeaconScreenSelector.ASK -> if (config.messagingEnabled) Result.Found(selector) else Result.Unavailable
            BeaconScreenSelector.ANSWERS, BeaconScreenSelector.SEARCH ->
                if (config.docsEnabled) Result.Found(selector) else Result.Unavailable
            BeaconScreenSelector.ARTICLE -> when {
                !config.docsEnabled -> Result.Unavailable
                else -> try {
                    // The article is fetched only to prove it exists; a null argument is sent as
                    // an empty id.
                    repository.getArticle(selector.argument.orEmpty())
                    Result.Found(selector)
                } catch (e: HttpException) {
                    // Only a 404 means the article is missing; any other HTTP code, such as 500,
                    // is Failure.
                    if (e.code() == HttpURLConnection.HTTP_NOT_FOUND) Result.NotFound else Result.Failure(e)
                } catch (e: Exception) {
                    Result.Failure(e)
                }
            }
            else -> Result.NotFound
        }
    }

    sealed class Result {
        data class Found(val selector: BeaconScreenSelector) : Result()
        object NotFound : Result()
        data class Failure(val cause: Throwable) : Result()
        object Dismissed : Result()
        data class Error(val cause: Throwable) : Result()
        object Unavailable : Result()
    }
}
