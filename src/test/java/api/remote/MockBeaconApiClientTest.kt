/*
 * Runs the mock client's calls concurrently inside runBlocking and checks what they return against
 * fixture data. The checks cover the config position and search label, the conversation's
 * attachment file names, the kinds of suggestions and the prefix of the anonymous chat token.
 */
package api.remote

import b.JsonParser
import com.melvinia.beacon.internal.core.model.ArticleApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MockBeaconApiClientTest {

    private val client: ApiClient = MockBeaconApiClient(JsonParser())

    @Test
    fun callsReturnTheFixtures() = runBlocking {
        val config = async { client.getBeaconConfig() }
        val conversation = async { client.getConversation("any") }
        val suggestions = async { client.getSuggestions() }

        assertEquals("right", config.await().display.position)
        assertEquals("What can we help you with?", config.await().labels.searchLabel)
        // Attachments are gathered across all threads, so this expects two attachments in total.
        assertEquals(listOf("file.jpg", "file.jpg"), conversation.await().threads.flatMap { it.attachments }.map { it.filename })
        assertEquals(3, suggestions.await().count { it is ArticleApi.ArticleDocPreview })
        assertEquals(ArticleApi.ArticleLink("http://bbc.co.uk", "BBC News"), suggestions.await().last())
        assertTrue(client.getAnonymousChatToken().startsWith("eyJ"))
    }
}
