/*
 * Tests several shared pieces one at a time: per-conversation drafts, beacon colors from stored
 * config, the cookie header, network monitoring tied to a lifecycle, and the replay of lifecycle
 * events to callbacks. Most tests use the Robolectric application and a BeaconDatastore. The
 * cookie test runs a JDK HttpServer on loopback so it sees real request headers.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.melvinia.beacon.internal.core.model.BeaconConfigApi
import com.melvinia.beacon.internal.core.model.DisplayConfigApi
import app.attributes.JsonCodec
import app.drafts.DraftStore
import callbacks.LifecycleEventCallback
import com.melvinia.beacon.ui.R
import com.melvinia.common.network.NetworkStateMonitor
import com.sun.net.httpserver.HttpServer
import cookies.CookieInterceptor
import datastore.BeaconDatastore
import lifecycle.ActivityLifecycleDispatcher
import lifecycle.TrackingConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class SharedBaseTest {

    private val app = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(app, JsonCodec())

    @Test
    fun draftStoreKeepsOneDraftPerConversation() {
        val drafts = DraftStore(app, JsonCodec())
        drafts.saveDraft("c1", "Hello")
        drafts.saveDraft("c2", "Other")
        assertEquals("Hello", drafts.getDraft("c1"))
        assertTrue(drafts.hasDraft("c2"))
        drafts.deleteDraft("c1")
        assertFalse(drafts.hasDraft("c1"))
        // A new DraftStore still reads c2, so drafts are expected to outlive the instance that
        // saved them.
        assertEquals("Other", DraftStore(app, JsonCodec()).getDraft("c2"))
    }

    @Test
    fun beaconColorsComeFromStoredConfigOrFallBack() {
        val fallback = BeaconColorsImpl(app, datastore)
        // Without a stored config, the default primary color resource is expected.
        assertEquals(ContextCompat.getColor(app, R.color.hs_beacon_default_color_primary), fallback.primaryColor)

        datastore.saveConfig(BeaconConfigApi(id = "b1", display = DisplayConfigApi(color = "#3366CC")))
        val colors = BeaconColorsImpl(app, datastore)
        // "#3366CC" is 51, 102, 204. The status bar color is each channel lowered by 30, which
        // gives 21, 72, 174.
        assertEquals(Color.rgb(51, 102, 204), colors.primaryColor)
        assertEquals(Color.rgb(21, 72, 174), colors.statusBarColor)
        // A dark primary gets the light toolbar text. After primaryColor is set to WHITE the text
        // switches to dark, so textColor follows the current primaryColor.
        assertEquals(ContextCompat.getColor(app, R.color.hs_beacon_toolbar_text_light), colors.textColor)
        colors.primaryColor = Color.WHITE
        assertEquals(ContextCompat.getColor(app, R.color.hs_beacon_toolbar_text_dark), colors.textColor)
    }

    @Test
    fun cookieInterceptorSendsTheStoredCookie() {
        val cookies = mutableListOf<String?>()
        // Port 0 lets the system choose a free port. The handler records the Cookie header, which
        // is null when absent, and answers 204 with -1 for no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            cookies += exchange.requestHeaders.getFirst("Cookie")
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(CookieInterceptor(datastore)).build()
            val request = Request.Builder().url("http://127.0.0.1:${server.address.port}/").build()
            client.newCall(request).execute().close()
            // The first request runs before any cookie is stored, so the interceptor is expected
            // to read the datastore on each request.
            datastore.setCookieValue("AWSALB=abc")
            client.newCall(request).execute().close()
        } finally {
            // The server is stopped in finally, so a failed call doesn't leave it running.
            server.stop(0)
        }
        assertEquals(listOf(null, "AWSALB=abc"), cookies)
    }

    @Test
    fun networkStateMonitorPublishesConnectivityWhileStarted() {
        // A bare LifecycleOwner lets the test move the lifecycle by hand.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        val monitor = NetworkStateMonitor()
        val state = monitor.monitor(owner, app)
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        val network = ShadowNetwork.newInstance(1)

        // The callbacks are called directly, so no real network change is needed; ShadowNetwork
        // only supplies the Network object.
        monitor.onAvailable(network)
        assertTrue(state.value.isConnected)
        monitor.onLost(network)
        assertFalse(state.value.isConnected)

        // Stepping down to STARTED and back to RESUMED is followed by a registration check.
        // Dropping to CREATED is followed by an unregistration check.
        owner.lifecycle.currentState = Lifecycle.State.STARTED
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        assertTrue(monitor in connectivity.networkCallbacks)
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        assertFalse(monitor in connectivity.networkCallbacks)
    }

    @Test
    fun lifecycleDispatcherReplaysEventsUpToTheActivityState() {
        val intent = Intent(app, ComponentActivity::class.java).putExtra("screen", "home")
        // The activity is created and started but not resumed, which limits what gets replayed.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java, intent).create().start().get()
        val dispatcher = ActivityLifecycleDispatcher(TrackingConfig(false))
        val seen = mutableListOf<Lifecycle.Event>()
        var extras: Bundle? = null
        dispatcher.addCallback(object : LifecycleEventCallback {
            override fun events() = listOf(Lifecycle.Event.ON_ANY)
            override fun onLifecycleEvent(event: Lifecycle.Event, activity: android.app.Activity, savedInstanceState: Bundle?) {
                seen += event
                extras = savedInstanceState
            }
        })
        // Only ON_CREATE and ON_START are expected for a started activity. The bundle passed to
        // the callback carries the launching intent's extras.
        dispatcher.dispatchInitialEvents(activity)
        assertEquals(listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START), seen)
        assertEquals("home", extras?.getString("screen"))
    }
}
