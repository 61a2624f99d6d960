package domain

/**
 * What the contact form holds when a new conversation is sent; [attachments] are uploaded ids.
 */
data class FormFieldValues(
    val name: String? = null,
    val email: String? = null,
    val subject: String? = null,
    val message: String = "",
    val attachments: List<String> = emptyList()
)
