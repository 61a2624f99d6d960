package com.melvinia.beacon.internal.domain.model

import com.melvinia.beacon.internal.core.model.CustomFieldValue

data class CustomField(
    val id: Int,
    val required: Boolean = false,
    val type: String,
    val name: String,
    val options: List<Option> = emptyList()
) {
    data class Option(val id: Int, val label: String)
}

data class CustomFieldApi(val items: List<CustomField>)

/** The value of a custom field the customer left untouched. */
val emptyCustomFieldValue = CustomFieldValue(0, "")
