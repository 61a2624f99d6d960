/*
 * Reads a required, non-blank String from a map, reporting any missing, non-String or blank value
 * to the Beacon error reporter before rethrowing the IllegalArgumentException.
 */
package app.push.utils

import lifecycle.Beacon

internal fun Map<String, Any>.getRequiredString(key: String): String {
    try {
        // A missing key also gives null here, so it fails like a wrong type.
        val value = this[key] as? String
            ?: throw IllegalArgumentException("Invalid value provided for key: $key, value ${this[key]} must be of type ${String::class.java.simpleName}")

        return value.nullIfBlank()
            ?: throw IllegalArgumentException("Invalid value provided for $key, must not be blank")
    } catch (e: IllegalArgumentException) {
        Beacon.instance.services.settings.errorReporter.report(
            e.message ?: "getString($key) -> IllegalArgumentException"
        )
        throw e
    }
}
