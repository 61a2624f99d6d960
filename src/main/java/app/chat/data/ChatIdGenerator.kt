package app.chat.data

/**
 * Makes the ids of events and attachments created on the device.
 */
interface ChatIdGenerator {
    fun generate(): String
}
