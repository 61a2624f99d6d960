// Stand-in for the chat endpoints of the Beacon API (the paths of ChatApiService), served by
// BeaconStubServer. Chats and their events are kept in memory. A chat belongs to the bearer token
// that started it. The agent's side is driven through the public functions (join, say, type,
// leave, end), which also push the matching events through the realtime stand-in when one is set.
package stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class ChatStubRoutes(private val server: BeaconStubServer) {

    private class ChatError(val code: Int, message: String) : RuntimeException(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val customerIds = AtomicLong(5000)

    /** Chats by id: the envelope fields, plus "token", "events", "rating" and "deviceId". */
    val chats = linkedMapOf<String, MutableMap<String, Any?>>()

    var realtime: RealtimeStubServer? = null

    /** Answers a chat request; false when the path is not a chat path. */
    fun route(exchange: HttpExchange, method: String, path: List<String>, query: Map<String, String>): Boolean {
        val isAgents = path.size == 4 && path[2] == "chat" && path[3] == "agents"
        if (path.size < 2 || path[0] != "v1" || (path[1] != "chats" && !isAgents)) return false
        try {
            synchronized(this) { answer(exchange, method, path.drop(2), query, isAgents) }
        } catch (e: ChatError) {
            send(exchange, e.code, mapOf("status" to e.code, "message" to e.message))
        } catch (e: RuntimeException) {
            send(exchange, 400, mapOf("status" to 400, "message" to e.toString()))
        }
        return true
    }

    private fun answer(exchange: HttpExchange, method: String, rest: List<String>, query: Map<String, String>, isAgents: Boolean) {
        if (isAgents) {
            exchange.requestHeaders.getFirst("Device-Id") ?: throw ChatError(401, "no device id")
            send(exchange, 200, mapOf("agents" to server.agents))
            return
        }
        if (rest == listOf("realtime", "auth")) return realtimeAuth(exchange)
        val chatId = rest.firstOrNull() ?: throw ChatError(404, "not found")
        if (rest.size == 1 && method == "PUT") return startChat(exchange, chatId)
        // The urls of the files sent to a chat (below): the app downloads them without the chat's token.
        if (rest.size == 3 && rest[1] == "attachments") {
            if (rest[2] !in server.attachments) throw ChatError(404, "unknown attachment")
            return server.sendFile(exchange, rest[2])
        }
        val chat = findChat(exchange, chatId)
        val events = eventsOf(chat)
        when {
            rest.size == 1 -> send(exchange, 200, envelope(chat))
            rest.size == 2 && rest[1] == "events" -> {
                val page = query["page"]?.toInt() ?: 1
                val results = events.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
                send(exchange, 200, mapOf("results" to results, "pagination" to mapOf("hasMore" to (page * PAGE_SIZE < events.size), "page" to page)))
            }
            rest == listOf(chatId, "events", "count") ->
                send(exchange, 200, mapOf("results" to mapOf(chatId to events.count { it["type"] == "message" })))
            rest.size == 3 && rest[1] == "events" && method == "GET" ->
                send(exchange, 200, events.find { it["id"] == rest[2] } ?: throw ChatError(404, "unknown event"))
            rest.size == 3 && rest[1] == "events" -> {
                val body = body(exchange)
                events += event(rest[2], "message", body["message"]?.toString(), chat["customer"])
                send(exchange, 200, envelope(chat))
            }
            rest.size == 2 && rest[1] == "attachments" -> {
                val (name, type, bytes) = filePart(exchange)
                val id = "f${UUID.randomUUID()}"
                server.attachments[id] = name to bytes
                val url = "${server.url}v1/chats/$chatId/attachments/$id"
                val attachment = mapOf("id" to id, "name" to name, "url" to url, "size" to bytes.size, "mime" to type, "thumbnailUrl" to mapOf("large" to url))
                val added = event("e${UUID.randomUUID()}", "message", "", chat["customer"]) + ("attachments" to listOf(attachment))
                events += added
                send(exchange, 200, added)
            }
            rest.size == 2 && rest[1] == "end" -> {
                chat["closedAt"] = Instant.now().toString()
                send(exchange, 200, envelope(chat))
            }
            rest.size == 2 && rest[1] == "rating" -> {
                chat["rating"] = body(exchange)
                send(exchange, 204, null)
            }
            rest.size == 2 && rest[1] == "beacon-closed" -> {
                chat["beaconClosed"] = true
                send(exchange, 200, chat["customer"])
            }
            else -> throw ChatError(404, "not found")
        }
    }

    private fun startChat(exchange: HttpExchange, chatId: String) {
        val token = bearer(exchange)
        if (chatId in chats) throw ChatError(409, "chat exists")
        val body = body(exchange)
        val chat = mutableMapOf<String, Any?>(
            "id" to chatId, "createdAt" to Instant.now().toString(), "updatedAt" to null, "closedAt" to null,
            "agent" to null, "customer" to user(customerIds.incrementAndGet(), "customer", token.takeIf { it.startsWith("chat-") }?.split('-')?.get(1)),
            "pusher" to listOf("private-chat-$chatId", "presence-chat-$chatId"),
            "token" to token, "deviceId" to body["deviceId"], "sessionAttributes" to body["sessionAttributes"],
            "timeline" to body["events"], "events" to mutableListOf<Map<String, Any?>>()
        )
        body["firstMessage"]?.toString()?.takeIf { it.isNotEmpty() }?.let {
            eventsOf(chat) += event("e${UUID.randomUUID()}", "message", it, chat["customer"])
        }
        chats[chatId] = chat
        send(exchange, 200, envelope(chat))
    }

    /** Signs the requested channel for the socket, if it is one of the caller's chat's channels. */
    private fun realtimeAuth(exchange: HttpExchange) {
        val token = bearer(exchange)
        val form = formFields(exchange)
        val channel = form["channel_name[0]"] ?: throw ChatError(400, "no channel")
        val socketId = form["socket_id"] ?: throw ChatError(400, "no socket id")
        val chat = chats.values.find { it["token"] == token && channel in (it["pusher"] as List<*>) }
        val realtime = realtime
        val answer = if (chat == null || realtime == null) {
            mapOf("status" to 403, "data" to mapOf("auth" to ""))
        } else {
            val customer = chat["customer"] as Map<*, *>
            val channelData = if (channel.startsWith("presence-")) {
                json.toJson(mapOf("user_id" to customer["id"].toString(), "user_info" to customer))
            } else {
                null
            }
            mapOf("status" to 200, "data" to mapOf("auth" to realtime.sign(socketId, channel, channelData), "channel_data" to channelData))
        }
        send(exchange, 200, mapOf(channel to answer))
    }

    /** The agent [agentIndex] of the beacon takes the chat. */
    fun agentJoins(chatId: String, agentIndex: Int = 0): Map<String, Any?> = synchronized(this) {
        val chat = chats.getValue(chatId)
        val agent = server.agents[agentIndex]
        val user = user((agent["id"] as Number).toLong() + AGENT_IDS, "agent", agent["name"].toString())
        chat["agent"] = user
        realtime?.push(presence(chat), "agent.joined", mapOf("data" to mapOf("user" to user)))
        user
    }

    /** The agent writes [text]; pushed as message.added unless [push] is false. */
    fun agentSays(chatId: String, text: String, push: Boolean = true): String = synchronized(this) {
        val chat = chats.getValue(chatId)
        val id = "e${UUID.randomUUID()}"
        eventsOf(chat) += event(id, "message", text, chat["agent"])
        if (push) realtime?.push(private(chat), "message.added", mapOf("chatId" to chatId, "eventId" to id))
        id
    }

    fun agentTyping(chatId: String, typing: Boolean) = synchronized(this) {
        val chat = chats.getValue(chatId)
        val event = if (typing) "client-user.typing" else "client-user.stopped-typing"
        realtime?.push(presence(chat), event, mapOf("data" to mapOf("user" to chat["agent"])))
    }

    fun agentLeaves(chatId: String) = synchronized(this) {
        val chat = chats.getValue(chatId)
        chat["agent"] = null
        realtime?.push(private(chat), "event.added", mapOf("chatId" to chatId, "type" to "agent-left"))
    }

    fun agentEndsChat(chatId: String) = synchronized(this) {
        val chat = chats.getValue(chatId)
        chat["closedAt"] = Instant.now().toString()
        realtime?.push(private(chat), "chat.ended", mapOf("chatId" to chatId, "reason" to "AGENT_END_CHAT"))
    }

    @Suppress("UNCHECKED_CAST")
    fun eventsOf(chat: Map<String, Any?>) = chat["events"] as MutableList<Map<String, Any?>>

    private fun private(chat: Map<String, Any?>) = (chat["pusher"] as List<*>)[0].toString()

    private fun presence(chat: Map<String, Any?>) = (chat["pusher"] as List<*>)[1].toString()

    private fun envelope(chat: Map<String, Any?>) =
        chat.filterKeys { it in listOf("id", "createdAt", "updatedAt", "closedAt", "agent", "customer", "pusher") }

    private fun event(id: String, type: String, body: String?, author: Any?) = mapOf(
        "id" to id, "type" to type, "body" to body, "createdAt" to Instant.now().toString(), "author" to author
    )

    private fun user(id: Long, type: String, name: String?) = mapOf(
        "id" to id, "type" to type, "displayName" to name,
        "initials" to name?.split(' ')?.mapNotNull { it.firstOrNull()?.uppercase() }?.joinToString("")?.take(2)
    )

    private fun findChat(exchange: HttpExchange, chatId: String): MutableMap<String, Any?> {
        val token = bearer(exchange)
        val chat = chats[chatId] ?: throw ChatError(404, "unknown chat")
        if (chat["token"] != token) throw ChatError(404, "unknown chat")
        return chat
    }

    private fun bearer(exchange: HttpExchange): String {
        val auth = exchange.requestHeaders.getFirst("Authorization") ?: throw ChatError(401, "no authorization")
        return auth.removePrefix("Bearer ").takeIf { auth.startsWith("Bearer ") && it.isNotBlank() }
            ?: throw ChatError(401, "bad authorization")
    }

    private fun body(exchange: HttpExchange): Map<*, *> =
        json.fromJson(exchange.requestBody.readBytes().decodeToString()) as? Map<*, *>
            ?: throw ChatError(400, "body is not an object")

    /** The parts of a multipart/form-data body: name, file name, content type and bytes. */
    private fun parts(exchange: HttpExchange): List<List<Any>> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.takeIf { it.isNotEmpty() } ?: throw ChatError(400, "not multipart")
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { it.contains("\r\n\r\n") }.map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val start = text.indexOf(part) + head.length + 4
            val content = body.copyOfRange(start, text.indexOf(part) + part.length - 2)
            listOf(
                Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty(),
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty(),
                Regex("Content-Type: *([^\r\n]*)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1).orEmpty(),
                content
            )
        }
    }

    private fun formFields(exchange: HttpExchange) =
        parts(exchange).associate { it[0] as String to String(it[3] as ByteArray) }

    private fun filePart(exchange: HttpExchange): Triple<String, String, ByteArray> {
        val part = parts(exchange).find { (it[1] as String).isNotEmpty() } ?: throw ChatError(400, "no file part")
        return Triple(part[1] as String, part[2] as String, part[3] as ByteArray)
    }

    private fun send(exchange: HttpExchange, code: Int, body: Any?) = server.send(exchange, code, body)

    private companion object {
        const val PAGE_SIZE = 10
        const val AGENT_IDS = 100L
    }
}
