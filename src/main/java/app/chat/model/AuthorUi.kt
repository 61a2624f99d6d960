/*
 * Holds a chat author's identity for display, with role checks that read a private author type and
 * are serializable for passing between screens.
 */
package app.chat.model

import com.melvinia.beacon.internal.data.remote.chat.AuthorType

import java.io.Serializable

data class AuthorUi(
    val id: Long?,
    private val type: AuthorType,
    val displayName: String?,
    private val initials: String?,
    val photo: String?
) : Serializable {

    val isCustomer: Boolean
        get() = type == AuthorType.customer

    val isSystem: Boolean
        get() = type == AuthorType.system

    // Falls back to "NA" when no initials are known
    val displayInitials: String
        get() = initials ?: "NA"

    companion object {
        /**
         * Placeholder author with id 0 and agent type, so both isCustomer and isSystem read false.
         */
        val EMPTY = AuthorUi(0L, AuthorType.agent, "", "", "")
    }
}
