/*
 * Generates chat ids as random UUID strings, a new one per call.
 */
package app.chat.data

import java.util.UUID

class UuidIdGenerator : ChatIdGenerator {
    override fun generate(): String = UUID.randomUUID().toString()
}
