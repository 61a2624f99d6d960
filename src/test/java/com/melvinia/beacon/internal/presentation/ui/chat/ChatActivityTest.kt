/*
 * Drives the live chat screen under Robolectric against a stub API server and a stub realtime
 * server. Both servers are created as fields, so each test gets fresh ones, and the realtime
 * address is written into ApiSettings before the dependency modules start. The tests go through a
 * chain of helpers: launch saves the fetched config and waits for the screen to settle, send types
 * and taps, and startChat and startChatWithAgent build on these and then wait on the server's
 * side. Assertions read the server's recorded chats and events as well as the adapter's rows.
 * After each test the synchronizer service is stopped, then the realtime server, then the API
 * server.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.remote.ApiClient
import api.remote.ApiSettings
import app.chat.data.ChatEventRepository
import app.chat.model.ChatMediaUi
import app.chat.usecase.HelpBotTypingUseCase.Companion.HELP_BOT_IS_TYPING_EVENT_ID
import app.common.LabelResolver
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.data.realtime.ChatEventSynchronizerService
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import examples.ScreenRunner
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.BeaconStubServer
import stubserver.RealtimeStubServer

/** The live chat screen as a customer uses it, against the stub API and realtime servers. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Ratings are on by default; the tests about endings without a rating switch them off through
     * the same config map.
     */
    private val server = ScreenRunner.startServer(BeaconStubServer("beacon-1")).apply { config["ratingsEnabled"] = true }
    /**
     * Field initializers run in declaration order, so the realtime server is bound and its key,
     * host, port and plain-socket flag are in ApiSettings before the modules are started two
     * fields below.
     */
    private val realtime = RealtimeStubServer().startAndWait().also {
        server.chat.realtime = it
        ApiSettings.realtimeKey = it.appKey
        ApiSettings.realtimeHost = "127.0.0.1"
        ApiSettings.realtimePort = it.boundPort
        ApiSettings.realtimeTls = false
    }
    private val koin = BeaconKoinModules.start(app)
    private val labels = koin.get<LabelResolver>()
    /**
     * The stored beacon id matches the one the stub server was created with.
     */
    private val datastore = koin.get<BeaconDatastore>().apply { setBeaconId("beacon-1") }
    /**
     * The activity getter reads the controller on every call, so it follows a recreate or a fresh
     * launch that replaces the controller.
     */
    private lateinit var controller: ActivityController<ChatActivity>
    private val activity get() = controller.get()

    @After
    fun stop() {
        // The synchronizer is stopped before the realtime server it listens to is shut down.
        koin.get<ChatEventSynchronizerService>().stop()
        realtime.stop()
        server.stop()
    }

    /**
     * With requireEmail, a chat entry is added to the messaging map; adding a pair to a map
     * replaces any chat entry already there and keeps the other keys.
     */
    private fun launch(requireEmail: Boolean = false) {
        if (requireEmail) {
            @Suppress("UNCHECKED_CAST")
            server.config["messaging"] = server.config["messaging"] as Map<String, Any?> + ("chat" to mapOf("requireEmail" to true))
        }
        // The config is fetched from the stub and stored before launch, so the screen starts with
        // it, including any requireEmail change made just above.
        datastore.saveConfig(runBlocking { koin.get<ApiClient>().getBeaconConfig() })
        controller = ScreenRunner.launch(ChatActivity::class.java, ChatActivity.intent(app))
        // The load shows the agents, then clears the stored events, the help bot's typing among
        // them; a message typed before that would be cleared with them.
        val events = koin.get<ChatEventRepository>()
        ScreenRunner.waitUntil {
            activity.findViewById<ViewGroup>(R.id.headerAvatars).childCount > 0 && !runBlocking { events.isSavedLocally(HELP_BOT_IS_TYPING_EVENT_ID) }
        }
    }

    /**
     * Passes once any visible text contains the given text as a substring, not only as an exact
     * match.
     */
    private fun shows(text: String) = ScreenRunner.waitUntil { ScreenRunner.texts(activity).any { it.contains(text) } }

    private fun send(text: String) {
        activity.findViewById<EditText>(R.id.chatInputMessage).setText(text)
        activity.findViewById<View>(R.id.chatSendButton).performClick()
    }

    /**
     * Reads the adapter's event list directly, so status and typing checks see the data rather
     * than the bound views.
     */
    private fun rows() = (activity.findViewById<RecyclerView>(R.id.chatHistoryRecycler).adapter as ChatHistoryAdapter).events

    /**
     * single() throws unless the server holds exactly one chat; this is why leaveTheEndedChat
     * clears the chats before the next one starts.
     */
    private fun chat() = server.chat.chats.values.single()

    /**
     * Locks server.chat, as the insert in tappingTheAgentsFileDownloadsAndOpensIt does, and copies
     * the events so the list can be read after the lock is released.
     */
    private fun serverEvents() = synchronized(server.chat) { server.chat.eventsOf(chat()).toList() }

    /**
     * Events without an attachments list add nothing; each attachment map adds its name.
     */
    private fun serverFiles() = serverEvents().flatMap { (it["attachments"] as List<*>?).orEmpty() }.map { (it as Map<*, *>)["name"] }

    /** Starts a chat with its first message; nobody has joined it yet. */
    private fun startChat(): String {
        launch()
        send("My order is late")
        ScreenRunner.waitUntil { server.chat.chats.size == 1 }
        // Waits for exactly one subscriber on the second channel name in the chat's list, so the
        // screen is listening before the server pushes anything to it.
        ScreenRunner.waitUntil { realtime.subscribers((chat()["pusher"] as List<*>)[1].toString()) == 1 }
        return chat()["id"].toString()
    }

    /** Starts a chat with its first message and lets the agent take it. */
    private fun startChatWithAgent(): String {
        val chatId = startChat()
        server.chat.agentJoins(chatId)
        // The wait on the attach button marks the point at which the agent's join has reached the
        // screen.
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.chatAttachButton).isShown }
        return chatId
    }

    private fun attach(file: File) {
        activity.findViewById<View>(R.id.chatAttachButton).performClick()
        // The attach button starts a picker for a result; the test answers it with the file's Uri,
        // much as a picker would.
        ScreenRunner.waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Back on an active chat asks to end or minimise it; taps [option]. */
    private fun backAndChoose(option: Int) {
        activity.onBackPressed()
        // The end-or-minimise choice is a dialog fragment found by its tag; option is the id of
        // the button to tap inside it.
        ScreenRunner.waitUntil { activity.supportFragmentManager.findFragmentByTag("EndChatDialog") != null }
        activity.supportFragmentManager.findFragmentByTag("EndChatDialog")!!.requireView().findViewById<View>(option).performClick()
    }

    /**
     * By default the file's content is its own name as bytes, so "receipt.txt" holds the text
     * receipt.txt.
     */
    private fun file(name: String, bytes: ByteArray = name.toByteArray()) = File(app.cacheDir, name).apply { writeBytes(bytes) }

    /** Once the header says the chat ended, leaves the screen with back; the server forgets the chat. */
    private fun leaveTheEndedChat() {
        shows(labels.chatEndedTitle())
        activity.onBackPressed()
        ScreenRunner.waitUntil { activity.isFinishing }
        // The old controller is taken through its whole lifecycle, and the chats are cleared so
        // chat() finds only the next chat.
        controller.pause().stop().destroy()
        server.chat.chats.clear()
    }

    /** Taps the file [name] shows; it opens in a viewer, and the downloaded copy's text is given. */
    private fun open(name: String): String {
        shadowOf(activity).clearNextStartedActivities() // the file picker, after attach
        ScreenRunner.click(activity, name)
        ScreenRunner.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        val copy = opened.data!!.lastPathSegment!!
        // For "invoice.pdf" the copy must start with invoice and end with pdf; the name may change
        // in between.
        assertTrue(copy.startsWith(name.substringBefore('.')) && copy.endsWith(name.substringAfter('.')))
        // Walks the cache directory recursively and needs exactly one file with the copy's name.
        return app.cacheDir.walk().single { it.name == copy }.readText()
    }

    @Test
    fun firstMessageStartsTheChatAndTheAgentJoinsTypesAndWrites() {
        val chatId = startChatWithAgent()
        ScreenRunner.waitUntil { serverEvents().firstOrNull()?.get("body") == "My order is late" }
        shows("My order is late")
        // The header shows the assigned agent, also after a rotation.
        controller.recreate()
        ScreenRunner.waitUntil { activity.findViewById<TextView>(R.id.assignedAgentName).run { isShown && text == "Alma Fenn" } }
        send("Order A-1")
        // The row for the new message must reach SENT, not only appear on the server.
        ScreenRunner.waitUntil { serverEvents().any { it["body"] == "Order A-1" } && rows().last().status == ChatEventStatus.SENT }

        server.chat.agentTyping(chatId, true)
        ScreenRunner.waitUntil { rows().any { it.isTypingMessage } }
        server.chat.agentSays(chatId, "How can I help?")
        shows("How can I help?")
        // The typing row goes away once the agent's message has arrived.
        ScreenRunner.waitUntil { rows().none { it.isTypingMessage } }
    }

    @Test
    fun emailIsAskedFirstWhenTheBeaconRequiresIt() {
        launch(requireEmail = true)
        send("My order is late")
        // The first message does not start a chat; the input's hint turns into the email prompt.
        ScreenRunner.waitUntil { activity.findViewById<EditText>(R.id.chatInputMessage).hint == labels.chatEmailHint() }
        assertTrue(server.chat.chats.isEmpty())

        // The second input is taken as the email; it is saved, and only then does the chat start
        // with the first message.
        send("kim@example.com")
        ScreenRunner.waitUntil { server.chat.chats.size == 1 }
        assertEquals("kim@example.com", datastore.getEmail())
        ScreenRunner.waitUntil { serverEvents().firstOrNull()?.get("body") == "My order is late" }
    }

    @Test
    fun imageAndFileAttachAndAFailedUploadShowsRetry() {
        val chatId = startChatWithAgent()
        attach(file("receipt.txt"))
        ScreenRunner.waitUntil { "receipt.txt" in serverFiles() }
        shows("receipt.txt")

        // Uploads to this path fail on the stub until the path is removed from the list.
        server.failingPaths += "/v1/chats/$chatId/attachments"
        attach(file("photo.png", PNG))
        ScreenRunner.waitUntil { rows().any { it.status == ChatEventStatus.FAILED } }
        shows(labels.chatAttachmentUploadError())
        val list = activity.findViewById<RecyclerView>(R.id.chatHistoryRecycler)
        val adapter = list.adapter as ChatHistoryAdapter
        fun failed() = rows().indexOfFirst { it.status == ChatEventStatus.FAILED }
        fun named(name: String) = rows().indexOfFirst { (it as? ChatMediaUi)?.name == name }
        // Creates and binds a fresh holder outside the RecyclerView, so a test can simulate a
        // holder being reused for another row by binding it again.
        fun rowAt(position: Int) = adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        // A row offers a retry when its root container has a click listener.
        fun RecyclerView.ViewHolder.retries() = itemView.findViewById<View>(R.id.chatItemRootContainer).hasOnClickListeners()
        // This holder first shows the failed photo and is kept to be rebound once the photo is
        // sent.
        val photoRow = rowAt(failed())

        server.failingPaths.clear()
        // Tapping the error text retries the upload, which now succeeds.
        ScreenRunner.click(activity, labels.chatAttachmentUploadError())
        ScreenRunner.waitUntil { "photo.png" in serverFiles() && rows().none { it.status == ChatEventStatus.FAILED } }
        // The row that showed the failed photo, reused for the sent one, has no retry.
        adapter.bindViewHolder(photoRow, named("photo.png"))
        assertFalse(photoRow.retries())

        // A row that showed the sent file, reused for a failed one, retries it from its name, and
        // has no retry once it shows a sent file again.
        server.failingPaths += "/v1/chats/$chatId/attachments"
        attach(file("notes.txt"))
        ScreenRunner.waitUntil { failed() >= 0 }
        server.failingPaths.clear()
        val fileRow = rowAt(named("receipt.txt"))
        // The holder that showed the sent receipt is bound to the failed notes row; tapping the
        // name starts the retry.
        adapter.bindViewHolder(fileRow, failed())
        fileRow.itemView.findViewById<View>(R.id.attachmentName).performClick()
        ScreenRunner.waitUntil { "notes.txt" in serverFiles() }
        adapter.bindViewHolder(fileRow, named("receipt.txt"))
        assertFalse(fileRow.retries())
    }

    @Test
    fun tappingTheAgentsFileDownloadsAndOpensIt() {
        val chatId = startChatWithAgent()
        server.attachments["f1"] = "invoice.pdf" to "PDF".toByteArray()
        val url = "${server.url}v1/beacon-1/attachments/f1"
        // The agent's file event is written straight into the stub's store under the same lock
        // serverEvents uses.
        synchronized(server.chat) {
            server.chat.eventsOf(chat()) += mapOf(
                "id" to "e-file", "type" to "message", "body" to "", "createdAt" to java.time.Instant.now().toString(), "author" to chat()["agent"],
                "attachments" to listOf(mapOf("id" to "f1", "name" to "invoice.pdf", "url" to url, "size" to 3, "mime" to "application/pdf"))
            )
        }
        // The push names only the chat and the event id, on the first channel in the chat's list.
        realtime.push((chat()["pusher"] as List<*>)[0].toString(), "message.added", mapOf("chatId" to chatId, "eventId" to "e-file"))
        shows("invoice.pdf")
        assertEquals("PDF", open("invoice.pdf"))
    }

    @Test
    fun tappingTheCustomersOwnFileOpensIt() {
        startChatWithAgent()
        attach(file("receipt.txt", "Paid in full".toByteArray()))
        ScreenRunner.waitUntil { "receipt.txt" in serverFiles() && rows().last().status == ChatEventStatus.SENT }
        assertEquals("Paid in full", open("receipt.txt"))
    }

    @Test
    fun endingAsksToEndOrMinimiseThenRatingWithFeedbackIsSentAcrossRotation() {
        startChatWithAgent()
        backAndChoose(R.id.endChat)
        // Ending sets closedAt on the server and brings up the rating view.
        ScreenRunner.waitUntil { chat()["closedAt"] != null && activity.findViewById<View>(R.id.ratingContainer).isShown }
        shows(labels.chatRatingLabel("Alma Fenn"))

        activity.findViewById<View>(R.id.negativeRating).performClick()
        ScreenRunner.waitUntil { true }
        // The rating view and the chosen rating must survive a recreate.
        controller.recreate()
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.ratingContainer).isShown }
        shows("Alma Fenn")

        activity.findViewById<View>(R.id.ratingFeedbackReadOnly).performClick()
        ScreenRunner.waitUntil { true }
        // The counter shows 500 minus the length: 495 characters give 5 and keep Done enabled,
        // while 520 give -20 and disable it.
        activity.findViewById<EditText>(R.id.ratingFeedbackEditMode).setText("a".repeat(495))
        ScreenRunner.waitUntil { activity.findViewById<TextView>(R.id.ratingFeedbackCharCount).text.toString() == "5" }
        assertTrue(activity.findViewById<View>(R.id.btnDone).isEnabled)
        activity.findViewById<EditText>(R.id.ratingFeedbackEditMode).setText("a".repeat(520))
        ScreenRunner.waitUntil { activity.findViewById<TextView>(R.id.ratingFeedbackCharCount).text.toString() == "-20" }
        assertFalse(activity.findViewById<View>(R.id.btnDone).isEnabled)
        activity.findViewById<EditText>(R.id.ratingFeedbackEditMode).setText("Too slow")
        // Only the last text, within the limit, is sent as the rating's comments.
        activity.findViewById<View>(R.id.btnDone).performClick()
        ScreenRunner.waitUntil { chat()["rating"] != null }
        val rating = chat()["rating"] as Map<*, *>
        assertEquals("Too slow", rating["comments"])
    }

    @Test
    fun minimisingKeepsTheChatAndSkippingTheRatingSendsNone() {
        startChatWithAgent()
        backAndChoose(R.id.hideChat)
        // Minimising finishes the screen but leaves closedAt unset on the server.
        ScreenRunner.waitUntil { activity.isFinishing }
        assertNull(chat()["closedAt"])

        // A new launch returns to the same open chat, which still shows the agent.
        controller = ScreenRunner.launch(ChatActivity::class.java, ChatActivity.intent(app))
        shows("Alma Fenn")
        activity.findViewById<View>(R.id.btnExit).performClick()
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.ratingContainer).isShown }
        activity.findViewById<View>(R.id.btnNoThanks).performClick()
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.ratingConfirmationButton).isShown }
        activity.findViewById<View>(R.id.ratingConfirmationButton).performClick()
        ScreenRunner.waitUntil { activity.isFinishing }
        assertNull(chat()["rating"])
        // Skipping the rating still closes the chat, but sends no rating.
        assertFalse(chat()["closedAt"] == null)
    }

    @Test
    fun chatsEndedWithoutARatingThrowNothingAndANewChatStarts() {
        // With ratings off, an ended chat goes straight to the ended state.
        server.config["ratingsEnabled"] = false
        val thrown = mutableListOf<Throwable>()
        // Records uncaught exceptions from any thread for the whole test; the handler is reset
        // before the final check.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(thrown) { thrown += e } }
        // The agent ends it; the customer ends it, after an agent joined and before anyone did.
        server.chat.agentEndsChat(startChatWithAgent())
        leaveTheEndedChat()
        startChatWithAgent()
        backAndChoose(R.id.endChat)
        leaveTheEndedChat()
        startChat()
        backAndChoose(R.id.endChat)
        leaveTheEndedChat()
        // The chat is gone on the server when the customer writes again.
        startChatWithAgent()
        // After the chats are cleared the server no longer knows the chat, so the next message
        // ends it on the screen.
        server.chat.chats.clear()
        send("Still there?")
        leaveTheEndedChat()

        // After every kind of ending, a new chat with an agent can still start.
        startChatWithAgent()
        Thread.setDefaultUncaughtExceptionHandler(null)
        assertEquals(emptyList<Throwable>(), thrown)
    }

    @Test
    fun withNoAgentsLeftTheAvailabilityNoticeLeadsToTheContactForm() {
        launch()
        // The agents are removed after launch, so at send time nobody is available and no chat is
        // created.
        server.agents.clear()
        send("Anyone there on Sunday?")
        shows(labels.chatAvailabilityChangeMessage())
        assertTrue(server.chat.chats.isEmpty())
        ScreenRunner.click(activity, labels.sendAMessage())
        assertEquals(SendMessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theEndedChatSaysWhatItsEndMeans() {
        // Adding a map to the config overwrites both keys and keeps the rest.
        server.config += mapOf("ratingsEnabled" to false, "emailTranscriptEnabled" to true)
        server.chat.agentEndsChat(startChatWithAgent())
        shows(labels.chatEndedTitle())
        // Without a saved email, neither the callout nor the link to the conversation appears.
        assertFalse(ScreenRunner.texts(activity).any { it == labels.chatEndCalloutMessage() || it == labels.chatViewConversation() })
        leaveTheEndedChat()
        startChat()
        backAndChoose(R.id.endChat)
        // A chat the customer ends before any agent joined shows the unassigned heading and
        // description.
        shows(labels.chatEndUnassignedHeading())
        shows(labels.chatEndUnassignedDescription())
        leaveTheEndedChat()

        // With an email saved, the ended chat shows the callout, and its link opens the
        // conversations screen.
        datastore.saveEmail("kim@example.com")
        server.chat.agentEndsChat(startChatWithAgent())
        shows(labels.chatEndCalloutMessage())
        ScreenRunner.click(activity, labels.chatViewConversation())
        assertEquals(ConversationsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    private companion object {
        /**
         * Bytes of a small image file, decoded with the default Base64 flags, used as a second
         * attachment type.
         */
        val PNG = android.util.Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0
        )
    }
}
