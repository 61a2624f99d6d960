package app.contact.model

import com.melvinia.beacon.internal.domain.model.CustomField

/**
 * Which fields of the contact form still need a value; [customFields] lists the required custom
 * fields left empty.
 */
internal data class MissingFields(
    val name: Boolean = false,
    val email: Boolean = false,
    val subject: Boolean = false,
    val message: Boolean = false,
    val customFields: List<CustomField> = emptyList()
) {
    fun isValid(): Boolean = !name && !email && !subject && !message && customFields.isEmpty()
}
