/*
 * Validates an entered email, stores it only when valid, then delegates to the previous-messages
 * use case for the resulting state.
 */
package beacon.conversation.usecase

import app.conversations.ShowPreviousMessagesUseCase
import datastore.BeaconDatastore
import app.error.ConversationsState
import app.ui.isValidEmail

internal class ShowPreviousMessagesForEmailUseCase(
    private val dataStore: BeaconDatastore,
    private val showPreviousMessagesUseCase: ShowPreviousMessagesUseCase
) {
    private suspend fun showPreviousMessages(email: String): ConversationsState {
        dataStore.saveEmail(email)
        return showPreviousMessagesUseCase()
    }

    suspend operator fun invoke(email: String): ConversationsState {
        // Blank input gives Failure and non-blank but invalid text gives Empty, so neither case
        // saves the email.
        return when {
            email.isBlank() -> ConversationsState.Failure
            email.isValidEmail() -> showPreviousMessages(email)
            else -> ConversationsState.Empty
        }
    }
}
