package com.melvinia.beacon.model

import app.net.JsonName

/**
 * Every field is nullable and defaults to null, so callers must handle absent values.
 */
internal data class SerializableSuggestedArticle(
    @JsonName(name = "id") val id: String? = null,
    @JsonName(name = "url") val url: String? = null,
    @JsonName(name = "title") val title: String? = null
)
