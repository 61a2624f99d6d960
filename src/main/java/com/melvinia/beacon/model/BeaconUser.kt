package com.melvinia.beacon.model

/**
 * The customer the host app identifies to Beacon.
 */
data class BeaconUser(
    val email: String? = null,
    val name: String? = null,
    val company: String? = null,
    val jobTitle: String? = null,
    val avatar: String? = null,
    val attributes: Map<String, String> = emptyMap()
)
