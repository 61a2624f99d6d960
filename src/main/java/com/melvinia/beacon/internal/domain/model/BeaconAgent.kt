/*
 * Holds small API bodies: the agent list, a token, article feedback, and the customer record,
 * along with the status telling whether that customer exists.
 */
package com.melvinia.beacon.internal.domain.model

import java.io.Serializable

data class BeaconAgent(
    val id: Long? = null,
    val name: String? = null,
    val initials: String,
    val image: String? = null
) : Serializable

data class AgentsApi(val items: List<BeaconAgent>)

data class TokenApi(val token: String)

data class ArticleFeedbackBodyApi(val helpful: Boolean)

data class CustomerBody(
    val name: String?,
    val company: String?,
    val jobTitle: String?,
    val avatar: String?,
    val attributes: Map<String, String>
)

data class CustomerResponseApi(val status: CustomerStatus)

enum class CustomerStatus {
    CREATED,
    UPDATED,
    NOT_FOUND;

    /**
     * CREATED and UPDATED both count as existing; only NOT_FOUND does not.
     */
    fun customerExists(): Boolean = this != NOT_FOUND
}
