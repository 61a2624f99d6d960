package app.net

/**
 * The JSON name of a property, e.g. `@JsonName(name = "id")`; read by the JSON codec (Moshi).
 */
typealias JsonName = com.squareup.moshi.Json
