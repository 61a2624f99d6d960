/*
 * Runs lanviren's consent call against an AnalyticsStubServer on loopback, which records every
 * JSON body and answers 200 only when its "a" field equals the key it was started with, 403 for
 * another key. Each test instance starts its own server when constructed and stop shuts it after
 * the test.
 */
package lanviren

import config.AppInfo
import lanviren.stub.AnalyticsStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class GdprConsentEndpointTest {

    /**
     * Port 0 lets the system choose a free port; start returns the URL to hand to AppInfo.
     */
    private val server = AnalyticsStubServer(InetSocketAddress("127.0.0.1", 0), "key")
    private val url = server.start()

    @After
    fun stop() = server.stop()

    @Test
    fun postsTheConsentAndCountsA200AsSuccess() {
        val sdk = Event.init(RuntimeEnvironment.getApplication(), AppInfo("key", url))

        assertTrue(sdk.sendConsent())

        val request = server.received.single()
        assertEquals("/opengdpr", request.path)
        assertEquals("consent", request.body.getString("op"))
        assertEquals("key", request.body.getString("a"))
        assertEquals(sdk.session.id, request.body.getString("s"))
        assertEquals(Utils.getSdkVersion(), request.body.getString("sdk"))
    }

    @Test
    fun countsAnotherStatusAsFailure() {
        // The unknown key draws a 403, yet the request is still recorded, so exactly one arrives
        // while sendConsent reports failure.
        val sdk = Event.init(RuntimeEnvironment.getApplication(), AppInfo("unknown-key", url))

        assertFalse(sdk.sendConsent())
        assertEquals(1, server.received.size)
    }
}
