/*
 * Asks the repository for the config with LoadMode.DEFAULT and wraps the outcome in ConfigResult,
 * so callers branch on success or failure instead of catching; any Exception becomes ConfigFailure
 * with its cause.
 */
package home.usecase

import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import domain.ConversationRepository
import domain.LoadMode

/**
 * The beacon's config, from the cache while fresh, else from the server.
 */
internal class GetConfigUseCase(private val repository: ConversationRepository) {

    suspend operator fun invoke(): ConfigResult = try {
        ConfigResult.ConfigSuccess(repository.getConfig(LoadMode.DEFAULT))
    } catch (e: Exception) {
        ConfigResult.ConfigFailure(e)
    }

    sealed class ConfigResult {
        data class ConfigSuccess(val config: BeaconConfigApi) : ConfigResult()
        data class ConfigFailure(val cause: Throwable) : ConfigResult()
    }
}
