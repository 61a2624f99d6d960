package com.google.firebase.messaging

/**
 * Stand-in for Firebase messaging's RemoteMessage: a push as it arrives, its data and the few
 * fields a sender sets. Built with [Builder].
 */
class RemoteMessage private constructor(
    val to: String,
    val data: Map<String, String>,
    val messageId: String?,
    val messageType: String?,
    val collapseKey: String?,
    val ttl: Int,
) {
    class Builder(private val to: String) {
        private val data = LinkedHashMap<String, String>()
        private var messageId: String? = null
        private var messageType: String? = null
        private var collapseKey: String? = null
        private var ttl = 0

        fun addData(key: String, value: String): Builder = apply { data[key] = value }

        fun setMessageId(messageId: String): Builder = apply { this.messageId = messageId }

        fun setMessageType(messageType: String): Builder = apply { this.messageType = messageType }

        fun setCollapseKey(collapseKey: String): Builder = apply { this.collapseKey = collapseKey }

        fun setTtl(ttl: Int): Builder = apply { this.ttl = ttl }

        fun build() = RemoteMessage(to, data.toMap(), messageId, messageType, collapseKey, ttl)
    }
}
