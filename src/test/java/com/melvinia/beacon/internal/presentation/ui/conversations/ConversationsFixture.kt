/*
 * Builds the server-side state the conversations screens read. Constructing it starts a
 * BeaconStubServer through ScreenRunner, writes a beacon id and optionally an email into
 * BeaconDatastore, and starts Koin with a notifier that does nothing. thread only builds one
 * message as a mutable map, and conversation files the given threads under an id in
 * server.conversations, so threads are made first and passed in. threadsOf reads them back. The
 * fixture starts the server but never stops it, so callers must call server.stop themselves.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import app.attributes.JsonCodec
import app.push.ConversationNotifier
import beacon.koin.BeaconKoinModules
import datastore.BeaconDatastore
import examples.ScreenRunner
import java.time.Instant
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import stubserver.BeaconStubServer

/** The stub server with conversations put in it, and the SDK's Koin started against it. */
class ConversationsFixture(email: String? = EMAIL) {
    val server: BeaconStubServer = ScreenRunner.startServer()
    val app = RuntimeEnvironment.getApplication()

    /**
     * Runs after the property initializers above, so the server is already started when the
     * datastore and Koin are set up.
     */
    init {
        BeaconDatastore(app, JsonCodec.instance).apply {
            setBeaconId("beacon-1")
            // A null email skips saving, leaving no email stored.
            email?.let { saveEmail(it) }
        }
        // In place of the push module's notifier (FCMPushSubscriptionDelegate): one that does nothing.
        BeaconKoinModules.start(app).loadModules(listOf(module {
            single<ConversationNotifier> {
                object : ConversationNotifier {
                    override suspend fun subscribeToConvo(convoId: String) = Unit
                    override suspend fun registerPushToken() = Unit
                    override val hasNotifications = false
                }
            }
        }))
    }

    /**
     * createdAt is now minus minutesAgo × 60 seconds as an ISO-8601 string, e.g. 90 gives 5400 s
     * earlier. preview repeats body, agent picks a user or a customer createdBy map, and viewed
     * becomes customerViewed.
     */
    fun thread(
        id: String, body: String, minutesAgo: Long, agent: Boolean = false, viewed: Boolean = true,
        attachments: List<Map<String, String>> = emptyList()
    ) = mutableMapOf<String, Any?>(
        "id" to id, "body" to body, "preview" to body, "type" to "message", "customerViewed" to viewed,
        "createdAt" to Instant.now().minusSeconds(minutesAgo * 60).toString(),
        "createdBy" to if (agent) mapOf("type" to "user", "name" to "Alma Fenn", "initials" to "AF") else mapOf("type" to "customer", "initials" to "ME"),
        "attachments" to attachments
    )

    /**
     * Overwrites any conversation under the same id. Participants are at most the first of
     * server.agents, and email defaults to EMAIL, so passing another address files it under
     * someone else.
     */
    fun conversation(id: String, subject: String, vararg threads: MutableMap<String, Any?>, email: String = EMAIL) {
        server.conversations[id] = mutableMapOf(
            "id" to id, "subject" to subject, "email" to email, "participants" to server.agents.take(1),
            "threads" to threads.toMutableList()
        )
    }

    /**
     * getValue throws for an unknown id; the cast relies on "threads" holding the list of maps
     * that conversation stores.
     */
    @Suppress("UNCHECKED_CAST")
    fun threadsOf(id: String) = server.conversations.getValue(id)["threads"] as List<Map<String, Any?>>

    companion object {
        // Saved by default in the constructor and used by default in conversation, so the two
        // match unless overridden.
        const val EMAIL = "kim@example.com"
    }
}
