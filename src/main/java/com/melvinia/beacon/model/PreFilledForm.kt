package com.melvinia.beacon.model

/**
 * Values the contact form opens with: the saved draft, or the customer's name and email.
 * [attachments] are file or content uris; [attachmentNames] the picked files' names by those uris.
 */
data class PreFilledForm(
    val name: String = "",
    val email: String = "",
    val subject: String = "",
    val message: String = "",
    val attachments: List<String> = emptyList(),
    val attachmentNames: Map<String, String> = emptyMap()
)
