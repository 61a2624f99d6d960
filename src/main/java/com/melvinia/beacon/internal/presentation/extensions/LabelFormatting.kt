package com.melvinia.beacon.internal.presentation.extensions

private val namePlaceholder = Regex("""\{\{\s*name\s*\}\}""")

/** Puts [name] in place of each "{{ name }}" in a label. */
fun String.formatName(name: String?): String = replace(namePlaceholder, name.orEmpty())

@JvmName("formatNullableName")
fun String?.formatName(name: String?): String? = this?.formatName(name)
