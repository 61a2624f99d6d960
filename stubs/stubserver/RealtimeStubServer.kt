// Stand-in for the realtime push service the Pusher client connects to: a WebSocket server on
// loopback (org.java-websocket) speaking the Pusher protocol (version 7): it opens connections with
// a socket id, answers pings, subscribes private and presence channels after checking their auth
// signatures, relays client events to the other members of a channel, and lets the stub API push
// server events to a channel.
package stubserver

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class RealtimeStubServer(val appKey: String = "stub-key", private val secret: String = "stub-secret", port: Int = 0) :
    WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val socketIds = AtomicLong(1000)
    private val started = CountDownLatch(1)
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    private val channels = ConcurrentHashMap<String, MutableSet<WebSocket>>()

    /** Every client event relayed, as channel to event name and data. */
    val clientEvents = mutableListOf<Triple<String, String, String>>()

    val boundPort: Int get() = address.port.takeIf { it != 0 } ?: port

    init {
        isReuseAddr = true
    }

    fun startAndWait(): RealtimeStubServer = apply {
        start()
        started.await(10, TimeUnit.SECONDS)
    }

    /** The signature a channel's auth carries: HMAC-SHA256 of socket id, channel and channel data. */
    fun sign(socketId: String, channel: String, channelData: String? = null): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret.toByteArray(), "HmacSHA256")) }
        val text = listOfNotNull(socketId, channel, channelData).joinToString(":")
        return "$appKey:" + mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    fun subscribers(channel: String): Int = channels[channel]?.size ?: 0

    /** Sends a server event to every socket subscribed to [channel]. */
    fun push(channel: String, event: String, data: Any) {
        val text = if (data is String) data else json.toJson(data)
        channels[channel]?.forEach { send(it, event, text, channel) }
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        if (!handshake.resourceDescriptor.startsWith("/app/$appKey")) {
            send(conn, "pusher:error", json.toJson(mapOf("code" to 4001, "message" to "unknown app key")))
            conn.close(4001)
            return
        }
        val socketId = "${socketIds.incrementAndGet()}.${socketIds.incrementAndGet()}"
        sockets[conn] = socketId
        send(conn, "pusher:connection_established", json.toJson(mapOf("socket_id" to socketId, "activity_timeout" to 120)))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val frame = json.fromJson(message) as? Map<*, *> ?: return
        val event = frame["event"]?.toString() ?: return
        val data = frame["data"]
        val body = (if (data is String) json.fromJson(data) else data) as? Map<*, *>
        when {
            event == "pusher:ping" -> send(conn, "pusher:pong", "{}")
            event == "pusher:subscribe" && body != null -> subscribe(conn, body)
            event == "pusher:unsubscribe" && body != null -> channels[body["channel"]]?.remove(conn)
            // Client events are relayed on any channel this socket has joined, public channels
            // included, while Pusher accepts them only on private and presence channels.
            event.startsWith("client-") -> {
                val channel = frame["channel"]?.toString() ?: return
                if (channels[channel]?.contains(conn) != true) return
                val text = if (data is String) data else json.toJson(data)
                synchronized(clientEvents) { clientEvents += Triple(channel, event, text) }
                channels[channel]?.filter { it != conn }?.forEach { send(it, event, text, channel) }
            }
        }
    }

    private fun subscribe(conn: WebSocket, body: Map<*, *>) {
        val channel = body["channel"]?.toString() ?: return
        val channelData = body["channel_data"]?.toString()
        val needsAuth = channel.startsWith("private-") || channel.startsWith("presence-")
        if (needsAuth && body["auth"] != sign(sockets[conn].orEmpty(), channel, channelData)) {
            send(conn, "pusher:subscription_error", json.toJson(mapOf("type" to "AuthError", "status" to 401)), channel)
            return
        }
        // Other members of a presence channel get no pusher_internal:member_added here, and
        // onClose sends no member_removed, while Pusher sends both when a member joins or leaves.
        channels.getOrPut(channel) { ConcurrentHashMap.newKeySet() }.add(conn)
        val succeeded = if (channel.startsWith("presence-")) {
            val member = json.fromJson(channelData.orEmpty()) as? Map<*, *>
            val id = member?.get("user_id")?.toString().orEmpty()
            // Unlike Pusher, which lists every current member and their count in
            // subscription_succeeded, this stub always reports a count of 1 and only the
            // subscribing socket's own member.
            mapOf("presence" to mapOf("count" to 1, "ids" to listOf(id), "hash" to mapOf(id to member?.get("user_info"))))
        } else {
            emptyMap<String, Any>()
        }
        send(conn, "pusher_internal:subscription_succeeded", json.toJson(succeeded), channel)
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        sockets.remove(conn)
        channels.values.forEach { it.remove(conn) }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        if (conn == null) started.countDown()
    }

    private fun send(conn: WebSocket, event: String, data: String, channel: String? = null) {
        val frame = mutableMapOf<String, Any>("event" to event, "data" to data)
        if (channel != null) frame["channel"] = channel
        if (conn.isOpen) conn.send(json.toJson(frame))
    }
}
