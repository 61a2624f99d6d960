/*
 * Exercises the Retrofit-backed client end to end against a local stub server under Robolectric.
 * Each test gets a stub server for beacon-1 and a datastore holding that id and a saved email, and
 * the server is stopped after each test. The tests cover docs calls, a conversation from upload to
 * subscription, customer and device calls, and calls the server refuses.
 */
package api.remote

import android.net.Uri
import app.attributes.JsonCodec
import app.common.AttachmentHelper
import app.common.FileSystem
import app.common.LabelResolver
import app.common.UriPermissions
import com.melvinia.beacon.internal.core.model.ArticleApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.melvinia.beacon.internal.domain.model.ArticleFeedbackBodyApi
import com.melvinia.beacon.internal.domain.model.CustomerStatus
import com.melvinia.beacon.internal.domain.model.TimelineEvent
import com.melvinia.beacon.model.BeaconUser
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cookies.CookiePersister
import datastore.BeaconDatastore
import domain.Attachment
import domain.FormFieldValues
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import stubserver.BeaconStubServer

@RunWith(RobolectricTestRunner::class)
class RemoteApiClientTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds one instance per test, so every test starts with a fresh server and no stored
     * conversations.
     */
    private val server = BeaconStubServer("beacon-1").start()
    private val datastore = BeaconDatastore(context, JsonCodec.instance).apply {
        setBeaconId("beacon-1")
        saveEmail("ann@example.com")
    }
    /**
     * The client also sets ApiSettings.cdnUrl to the stub server's url.
     */
    private val client = RemoteApiClient(
        datastore,
        Retrofit.Builder().baseUrl(server.url)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build().create(BeaconUiApiService::class.java),
        CookiePersister(datastore),
        AttachmentHelper(FileSystem(context, UriPermissions(context)), LabelResolver(context.resources, datastore)),
        BeaconArticlesSuggestionConverter()
    ).also { ApiSettings.cdnUrl = server.url }

    @After
    fun stop() = server.stop()

    @Test
    fun docsCalls() = runBlocking {
        assertEquals("beacon-1", client.getBeaconConfig().id)
        assertEquals(2, client.getAgents().size)
        assertEquals(1, client.getCustomFields().size)
        val article = client.getSuggestions().first() as ArticleApi.ArticleDocPreview
        assertEquals(article.name, client.getArticleById(article.id).name)
        // The calls above are expected to leave a cookie in the datastore through CookiePersister.
        assertTrue(datastore.hasCookie())
        client.submitArticleFeedback(article.id, ArticleFeedbackBodyApi(helpful = true))
        assertEquals(1, server.feedback.size)
        // The query in capitals still finds the article, so the search is expected to ignore case.
        assertEquals("Forward email from another inbox", client.searchForArticles("FORWARDING", 1).items.single().name)
    }

    @Test
    fun conversationCalls() = runBlocking {
        // A real file in the cache dir gives the upload a file Uri to read.
        val file = File(context.cacheDir, "note.txt").apply { writeText("hello") }
        val attachmentId = client.uploadAttachment(Attachment(Uri.fromFile(file).toString(), "note.txt"))
        // Subject and message are both Refund, and this first message is what the later thread
        // list and subject checks look for.
        val id = client.createConversation(
            FormFieldValues(subject = "Refund", message = "Refund", attachments = listOf(attachmentId)),
            listOf(CustomFieldValue(5, "A-1")), listOf(TimelineEvent.ChatStarted()), mapOf("plan" to "pro")
        )
        assertEquals(1, client.getConversationsCount())
        assertEquals(id, client.getConversations(1).items.single().id)
        client.sendReply(id, "More details", emptyList())
        val threads = client.getConversationThreads(id, 1).items
        // Threads come newest first, so the reply comes before the opening message.
        assertEquals(listOf("More details", "Refund"), threads.map { it.body })
        assertEquals("Refund", client.getConversation(id).subject)
        client.markThreadAsRead(id, threads[0].id)
        // The attachment is read back both through its thread and through its full url, and each
        // read gives the uploaded text.
        assertEquals("hello", client.downloadThreadAttachment(id, attachmentId).string())
        assertEquals("hello", client.downloadAttachment("${server.url}v1/beacon-1/attachments/$attachmentId").string())
        assertTrue(client.subscribeToConversation(id))
    }

    @Test
    fun customerAndDeviceCalls() = runBlocking {
        // The first identify creates the customer and the same user again updates it.
        assertEquals(CustomerStatus.CREATED, client.identifyCustomer(BeaconUser(name = "Ann")))
        assertEquals(CustomerStatus.UPDATED, client.identifyCustomer(BeaconUser(name = "Ann")))
        assertTrue(client.registerPushToken("push-1"))
        // The stub records the push token under the datastore's device id.
        assertEquals("push-1", server.pushTokens[datastore.deviceId])
        assertTrue(client.getChatToken("Ann").startsWith("chat-Ann"))
        assertTrue(client.getAnonymousChatToken().startsWith("anon-${datastore.deviceId}"))
    }

    @Test
    fun refusedCalls() = runBlocking {
        // An unknown conversation makes subscribe return false rather than throw, while
        // markThreadAsRead fails with a 404 HttpException.
        assertFalse(client.subscribeToConversation("unknown"))
        assertEquals(0, client.getConversationsCount())
        val refused = runCatching { client.markThreadAsRead("unknown", "1") }.exceptionOrNull()
        assertEquals(404, (refused as HttpException).code())
        // Changing the beacon id after the client is built is expected to affect the next request,
        // so the client must read the id from the datastore on each call.
        datastore.setBeaconId("no-such-beacon")
        assertEquals(404, (runCatching { client.getArticleById("a1") }.exceptionOrNull() as HttpException).code())
    }
}
