// Stand-in for the Beacon HTTP API and its CDN (the endpoints of BeaconUiApiService), served on
// loopback with the JDK's HTTP server. State is kept in memory: one beacon with its config, docs,
// agents and custom fields, and whatever the clients send (customers, conversations, replies,
// attachments, feedback, read marks, push registrations).
package stubserver

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class BeaconStubServer(private val beaconId: String = "beacon-1", port: Int = 0) {

    private class HttpError(val code: Int, message: String) : RuntimeException(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val ids = AtomicLong(1000)

    val articles = mutableListOf(
        article("Manage several docs sites", "<p>Each site has its own collection of articles.</p>"),
        article("Email commands", "<p>Update a conversation straight from your email client.</p>"),
        article("Forward email from another inbox", "<p>Set up forwarding so that every email arrives here.</p>")
    )
    val agents = mutableListOf(
        mapOf("id" to 1, "name" to "Alma Fenn", "initials" to "AF"),
        mapOf("id" to 2, "name" to "Ben Sutter", "initials" to "BS")
    )
    val customFields = mutableListOf<Map<String, Any?>>(
        mapOf("id" to 5, "required" to false, "type" to "singleline", "name" to "Order number", "options" to emptyList<Any>())
    )
    val config = mutableMapOf<String, Any?>(
        "id" to beaconId, "name" to "Support",
        "display" to mapOf("color" to "#32a8d9", "focusMode" to "neutral", "showPoweredBy" to true),
        "docsEnabled" to true, "messagingEnabled" to true,
        "messaging" to mapOf(
            "authType" to "basic", "chatEnabled" to true,
            "contactForm" to mapOf("showName" to true, "showSubject" to true, "allowAttachments" to true, "customFieldsEnabled" to true)
        ),
        "labels" to mapOf<String, Any?>()
    )

    /** Conversations by id; each keeps the email of the customer who started it. */
    val conversations = linkedMapOf<String, MutableMap<String, Any?>>()
    val customers = mutableMapOf<String, Map<*, *>>()
    val attachments = mutableMapOf<String, Pair<String, ByteArray>>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val pushTokens = mutableMapOf<String, String>()
    val subscriptions = mutableListOf<Pair<String, String>>()
    /** Request paths answered with 500 while listed, e.g. "/v1/beacon-1/docs/a1001". */
    val failingPaths = mutableSetOf<String>()

    /** The chat endpoints (ChatStubRoutes.kt). */
    val chat = ChatStubRoutes(this)

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/"

    fun start(): BeaconStubServer = apply {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { route(exchange) }
            } catch (e: HttpError) {
                send(exchange, e.code, mapOf("error" to e.message))
            } catch (e: RuntimeException) {
                send(exchange, 400, mapOf("error" to e.toString()))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun article(name: String, text: String): MutableMap<String, Any?> {
        val id = "a${ids.incrementAndGet()}"
        return mutableMapOf("id" to id, "name" to name, "text" to text, "url" to "${url}article/$id")
    }

    @Suppress("CyclomaticComplexMethod")
    private fun route(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        if (exchange.requestURI.path in failingPaths) throw HttpError(500, "server error")
        if (chat.route(exchange, method, path, query)) return
        if (path.size < 2 || path[0] != "v1") throw HttpError(404, "not found")
        if (path[1] != beaconId) throw HttpError(404, "unknown beacon")
        val rest = path.drop(2)
        val page = query["page"]?.toInt() ?: 1
        when {
            rest.isEmpty() -> send(exchange, 200, config)
            rest == listOf("agents") -> send(exchange, 200, mapOf("items" to agents))
            rest == listOf("docs", "suggestions") -> send(exchange, 200, mapOf("items" to articles.map {
                mapOf("type" to "article", "suggestion" to it - "text")
            }))
            rest == listOf("docs", "search") -> {
                val term = query["query"].orEmpty().lowercase()
                val found = articles.filter { term in "${it["name"]} ${it["text"]}".lowercase() }
                    .map { it - "text" + ("preview" to it["text"].toString().replace(Regex("<[^>]*>"), "")) }
                send(exchange, 200, paged(found, page, DOCS_PAGE_SIZE))
            }
            rest.size == 2 && rest[0] == "docs" && method == "GET" -> {
                exchange.responseHeaders.add("Set-Cookie", "beacon_docs=${UUID.randomUUID()}; Path=/")
                val article = findArticle(rest[1])
                val rated = feedback.any { it["articleId"] == rest[1] && it["deviceId"] == header(exchange, "Device-Id") }
                send(exchange, 200, article + ("related" to articles.filter { it !== article }.map { it - "text" }) +
                    ("deviceHasLeftFeedback" to rated))
            }
            rest.size == 3 && rest[0] == "docs" && rest[2] == "feedback" -> {
                findArticle(rest[1])
                feedback += mapOf("articleId" to rest[1], "deviceId" to header(exchange, "Device-Id"), "body" to body(exchange))
                send(exchange, 204, null)
            }
            rest == listOf("custom-fields") -> send(exchange, 200, mapOf("items" to customFields))
            rest == listOf("customer") -> {
                val email = customerEmail(exchange)
                val status = if (email.isBlank()) "NOT_FOUND" else if (email in customers) "UPDATED" else "CREATED"
                if (email.isNotBlank()) customers[email] = body(exchange)
                send(exchange, 200, mapOf("status" to status))
            }
            rest == listOf("conversations") && method == "POST" -> createConversation(exchange)
            rest == listOf("conversations") -> {
                val email = customerEmail(exchange)
                val mine = conversations.values.filter { it["email"] == email }.reversed().map { preview(it) }
                send(exchange, 200, paged(mine, page, CONVERSATIONS_PAGE_SIZE))
            }
            rest == listOf("conversations", "count") -> {
                val email = customerEmail(exchange)
                val count = conversations.values.count { it["email"] == email }
                if (count == 0 && email !in customers) throw HttpError(404, "unknown customer")
                send(exchange, 200, mapOf("count" to count))
            }
            rest.size == 2 && rest[0] == "conversations" -> {
                val conversation = findConversation(exchange, rest[1])
                send(exchange, 200, conversation - "email" - "threads" + ("firstThread" to threadsOf(conversation).last()) +
                    ("threads" to paged(threadsOf(conversation), 1, THREADS_PAGE_SIZE)))
            }
            rest.size == 3 && rest[0] == "conversations" && rest[2] == "threads" ->
                send(exchange, 200, paged(threadsOf(findConversation(exchange, rest[1])), page, THREADS_PAGE_SIZE))
            rest.size == 3 && rest[0] == "conversations" && rest[2] == "reply" -> {
                val conversation = findConversation(exchange, rest[1])
                val reply = body(exchange)
                threadsOf(conversation).add(0, thread(reply["text"].toString(), reply["attachments"] as List<*>))
                send(exchange, 201, null)
            }
            rest.size == 3 && rest[0] == "conversations" && rest[2] == "subscribe" -> {
                findConversation(exchange, rest[1])
                subscriptions += rest[1] to body(exchange)["deviceId"].toString()
                send(exchange, 204, null)
            }
            rest.size == 5 && rest[0] == "conversations" && rest[4] == "read" -> {
                val thread = threadsOf(findConversation(exchange, rest[1])).find { it["id"] == rest[3] }
                    ?: throw HttpError(404, "unknown thread")
                thread["customerViewed"] = true
                send(exchange, 204, null)
            }
            rest.size == 4 && rest[0] == "conversations" && rest[2] == "attachments" -> {
                findConversation(exchange, rest[1])
                sendFile(exchange, rest[3])
            }
            rest == listOf("attachments") -> {
                customerEmail(exchange)
                val (name, bytes) = multipartFile(exchange)
                val id = "f${ids.incrementAndGet()}"
                attachments[id] = name to bytes
                exchange.responseHeaders.add("Resource-Id", id)
                send(exchange, 201, null)
            }
            rest.size == 2 && rest[0] == "attachments" -> sendFile(exchange, rest[1])
            rest == listOf("chat", "token", "anonymous") ->
                send(exchange, 200, mapOf("token" to "anon-${header(exchange, "Device-Id")}-${UUID.randomUUID()}"))
            rest == listOf("chat", "token") -> {
                customerEmail(exchange)
                send(exchange, 200, mapOf("token" to "chat-${query["name"]}-${UUID.randomUUID()}"))
            }
            rest.size == 3 && rest[0] == "devices" && rest[2] == "push-token" -> {
                customerEmail(exchange)
                pushTokens[rest[1]] = body(exchange)["token"].toString()
                send(exchange, 204, null)
            }
            else -> throw HttpError(404, "not found")
        }
    }

    private fun createConversation(exchange: HttpExchange) {
        val email = customerEmail(exchange)
        val form = body(exchange)
        val id = "c${ids.incrementAndGet()}"
        val subject = form["subject"]?.toString()
        conversations[id] = mutableMapOf(
            "id" to id, "subject" to subject, "email" to email, "participants" to agents.take(1),
            "customFields" to form["customFields"], "timeline" to form["timeline"],
            "threads" to mutableListOf(thread(form["text"]?.toString().orEmpty(), form["attachments"] as List<*>))
        )
        exchange.responseHeaders.add("Resource-ID", id)
        send(exchange, 201, null)
    }

    private fun thread(text: String, attachmentIds: List<*>) = mutableMapOf<String, Any?>(
        "id" to "t${ids.incrementAndGet()}", "createdAt" to Instant.now().toString(), "body" to text,
        "preview" to text, "type" to "message", "customerViewed" to true,
        "createdBy" to mapOf("type" to "customer", "initials" to "ME"),
        "attachments" to attachmentIds.map { mapOf("id" to it, "filename" to attachments[it]?.first.orEmpty()) }
    )

    private fun preview(conversation: Map<String, Any?>): Map<String, Any?> {
        val threads = threadsOf(conversation)
        return mapOf(
            "id" to conversation["id"], "subject" to conversation["subject"], "threadCount" to threads.size,
            "firstThread" to threads.last(), "lastThread" to threads.first(),
            "participants" to conversation["participants"]
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun threadsOf(conversation: Map<String, Any?>) =
        conversation["threads"] as MutableList<MutableMap<String, Any?>>

    private fun paged(items: List<Any?>, page: Int, pageSize: Int) = mapOf(
        "items" to items.drop((page - 1) * pageSize).take(pageSize),
        "paging" to mapOf(
            "page" to page, "pageSize" to pageSize, "count" to items.size,
            "pages" to maxOf(1, (items.size + pageSize - 1) / pageSize)
        )
    )

    private fun findArticle(id: String) = articles.find { it["id"] == id } ?: throw HttpError(404, "unknown article")

    /** A customer sees only the conversations started with their own email. */
    private fun findConversation(exchange: HttpExchange, id: String): MutableMap<String, Any?> {
        val conversation = conversations[id] ?: throw HttpError(404, "unknown conversation")
        if (conversation["email"] != customerEmail(exchange)) throw HttpError(404, "unknown conversation")
        return conversation
    }

    /** The email of an "Authorization: Beacon Email=...,DeviceId=..." header. */
    private fun customerEmail(exchange: HttpExchange): String {
        val auth = header(exchange) ?: throw HttpError(401, "no authorization")
        if (!auth.startsWith("Beacon ")) throw HttpError(401, "bad authorization")
        return auth.removePrefix("Beacon ").split(',').map { it.trim() }
            .firstOrNull { it.startsWith("Email=") }?.removePrefix("Email=").orEmpty()
    }

    private fun header(exchange: HttpExchange, name: String = "Authorization"): String? =
        exchange.requestHeaders.getFirst(name)

    private fun body(exchange: HttpExchange): Map<*, *> {
        val text = exchange.requestBody.readBytes().decodeToString()
        return json.fromJson(text) as? Map<*, *> ?: throw HttpError(400, "body is not an object")
    }

    /** The first file part of a multipart/form-data body, with its file name. */
    private fun multipartFile(exchange: HttpExchange): Pair<String, ByteArray> {
        val boundary = header(exchange, "Content-Type")?.substringAfter("boundary=", "")
            ?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "not multipart")
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        val headersEnd = text.indexOf("\r\n\r\n")
        val end = text.indexOf("\r\n--$boundary", headersEnd)
        if (headersEnd < 0 || end < 0) throw HttpError(400, "no file part")
        val name = Regex("filename=\"([^\"]*)\"").find(text.substring(0, headersEnd))?.groupValues?.get(1).orEmpty()
        return name to body.copyOfRange(headersEnd + 4, end)
    }

    internal fun sendFile(exchange: HttpExchange, id: String) {
        val (_, bytes) = attachments[id] ?: throw HttpError(404, "unknown attachment")
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    internal fun send(exchange: HttpExchange, code: Int, body: Any?) {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1)
        } else {
            val bytes = json.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        exchange.close()
    }

    private companion object {
        const val DOCS_PAGE_SIZE = 20
        const val CONVERSATIONS_PAGE_SIZE = 10
        const val THREADS_PAGE_SIZE = 10
    }
}

/** Serves the stub API until stopped: arguments are the port (default 8099) and the beacon id. */
fun main(args: Array<String>) {
    val server = BeaconStubServer(args.getOrElse(1) { "beacon-1" }, args.getOrElse(0) { "8099" }.toInt()).start()
    println("Beacon stub API on ${server.url}v1/${args.getOrElse(1) { "beacon-1" }}")
}
