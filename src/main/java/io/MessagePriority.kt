package io

/**
 * A push message's priority, in the order of its 1-based wire value: 1 high, 2 normal. NONE
 * stands for a message that gave none.
 */
enum class MessagePriority {
    HIGH,
    NORMAL,
    NONE,
}
