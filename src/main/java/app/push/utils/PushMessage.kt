/*
 * Converts React Native bridge maps into Firebase RemoteMessage objects and parses priority and
 * message-type values from push payloads. toRemoteMessage merges the notification and data maps
 * into one data set and copies optional messageId, messageType, collapseKey and ttl fields onto
 * the builder.
 */
package app.push.utils

import com.facebook.react.bridge.ReadableMap
import com.google.firebase.messaging.RemoteMessage
import io.MessagePriority
import messaging.MessageType

internal fun Double?.priorityOrDefault(fallback: MessagePriority = MessagePriority.NONE): MessagePriority {
    return if (this != null) {
        // Values are 1-based: 1.0 gives the first MessagePriority, 2.7 truncates to the second,
        // and 0 or anything past the end gives the fallback.
        MessagePriority.values().getOrNull(this.toInt() - 1) ?: fallback
    } else {
        fallback
    }
}

internal fun ReadableMap.toRemoteMessage(destination: String): RemoteMessage {
    val map = mutableMapOf<String, Any>().apply {
        putAll(getMap("notification").toStringMap())
        // Data entries are added last, so a key in both maps keeps its data value.
        putAll(getMap("data").toStringMap())
    }.toMap()

    return RemoteMessage
        .Builder(destination)
        .apply {
            map.mapNotNull { item ->
                item.value.toStringOrNull()?.let { stringValue ->
                    item.key to stringValue
                }
            }.forEach { addData(it.first, it.second) }
        }
        .apply {
            this@toRemoteMessage.getString("messageId")?.let { setMessageId(it) }
            this@toRemoteMessage.getString("messageType")?.let { setMessageType(it) }
            this@toRemoteMessage.getString("collapseKey")?.let { setCollapseKey(it) }
            if (this@toRemoteMessage.hasKey("ttl")) this@toRemoteMessage.getInt("ttl")
                .let { setTtl(it) }
        }
        .build()
}

internal fun String?.parseMessageType(fallback: MessageType = MessageType.Data): MessageType {
    return if (this.isNullOrBlank()) {
        fallback
    } else {
        // Compares case-insensitively with each type's value; no match returns the fallback.
        listOf(MessageType.Data, MessageType.Notification).find { it.value.equals(this, true) } ?: fallback
    }
}

internal fun ReadableMap?.toStringMap(): Map<String, Any> =
    this?.toHashMap()?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap() ?: emptyMap()

private fun Any?.toStringOrNull(): String? = try {
    this?.toString()
} catch (e: Exception) {
    null
}
