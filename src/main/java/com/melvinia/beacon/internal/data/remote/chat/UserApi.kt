/*
 * Describes a chat event's author: an id that may be null, and a type of customer, agent or
 * system.
 */
package com.melvinia.beacon.internal.data.remote.chat

data class UserApi(
    val id: Long?,
    val type: AuthorType,
    val displayName: String?,
    val initials: String?,
    val photo: String?
)

@Suppress("EnumEntryName")
enum class AuthorType {
    customer,
    agent,
    system
}
