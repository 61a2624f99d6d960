/*
 * Checks the address with isValidEmail. If it passes, it saves the address in the Beacon
 * datastore, sends it as a LOCAL_ONLY chat message and returns Valid. Otherwise it returns Invalid
 * and has no side effects.
 */
package app.chat.usecase

import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import datastore.BeaconDatastore
import app.ui.isValidEmail

/**
 * Validates an email entered during chat and sends it if valid.
 */
internal class ChatValidateEmailUseCase(
    private val beaconDatastore: BeaconDatastore,
    private val sendChatMessageUseCase: SendChatMessageUseCase
) {

    suspend operator fun invoke(email: String): ValidationResult {
        return if (email.isValidEmail()) {
            beaconDatastore.saveEmail(email)
            sendChatMessageUseCase.sendMessage(email, ChatEventStatus.LOCAL_ONLY)
            ValidationResult.Valid
        } else {
            ValidationResult.Invalid
        }
    }

    /**
     * Valid and Invalid are singletons, so callers can match them in an exhaustive when.
     */
    sealed class ValidationResult {
        object Valid : ValidationResult()
        object Invalid : ValidationResult()
    }
}
