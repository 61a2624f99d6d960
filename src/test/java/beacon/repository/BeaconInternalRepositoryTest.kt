/*
 * Checks how getConfig reads and refreshes the stored config for each LoadMode, using the mock API
 * client and a clock the test can set. A fetched config also pushes its primary color into the
 * colors object and its labels into the resolver, and the test reads both back.
 */
package beacon.repository

import android.graphics.Color
import api.remote.MockBeaconApiClient
import app.attributes.JsonCodec
import app.common.BeaconColors
import app.common.LabelResolver
import com.melvinia.beacon.internal.core.util.DeviceTime
import datastore.BeaconDatastore
import domain.LoadMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import time.Timestamp

@RunWith(RobolectricTestRunner::class)
class BeaconInternalRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(context, JsonCodec.instance)
    private val labels = LabelResolver(context.resources, datastore)
    private val colors = object : BeaconColors {
        // Mutable so the repository can write the fetched primary color into it; it starts at 0 so
        // a missing write shows.
        override var primaryColor = 0
        override val textColor = 0
        override val statusBarColor = 0
    }
    private val clock = object : DeviceTime {
        // Starts at 1,000,000 and is moved forward later to make the stored config expire.
        override var now = Timestamp(1_000_000)
    }
    private val repository =
        BeaconInternalRepository(MockBeaconApiClient(JsonCodec.instance), datastore, colors, labels, clock)

    /** Marks the stored config so that a later read tells whether it was fetched again. */
    private fun markStoredConfig() = datastore.saveConfig(datastore.config().copy(name = "stored"))

    @Test
    fun configCacheFollowsLoadModes() = runBlocking {
        // Nothing is stored yet, so CACHE returns an invalid config and leaves the color
        // untouched.
        assertFalse(repository.getConfig(LoadMode.CACHE).isValid())
        assertEquals(0, colors.primaryColor)
        assertEquals("Beacon 1", repository.getConfig(LoadMode.DEFAULT).name)
        assertEquals(Color.parseColor("#32a8d9"), colors.primaryColor)
        assertEquals("What can we help you with?", labels.search())

        markStoredConfig()
        // With the clock unchanged, DEFAULT keeps the stored config instead of fetching again, and
        // CACHE does the same.
        assertEquals("stored", repository.getConfig(LoadMode.DEFAULT).name)
        assertEquals("stored", repository.getConfig(LoadMode.CACHE).name)
        // After advancing the clock by 61,000, the stored config is treated as stale, so DEFAULT
        // fetches again and "Beacon 1" replaces "stored".
        clock.now = Timestamp(1_000_000 + 61_000)
        assertEquals("Beacon 1", repository.getConfig(LoadMode.DEFAULT).name)

        markStoredConfig()
        // REMOTE_ONLY fetches even right after a store, without the clock moving.
        assertEquals("Beacon 1", repository.getConfig(LoadMode.REMOTE_ONLY).name)
    }
}
