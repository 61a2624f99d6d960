/*
 * Checks under Robolectric that AnalyticsReactPackage supplies exactly one native module, an
 * AnalyticsReactNativeModule, and no view managers.
 */
package analytics

import com.facebook.react.bridge.ReactApplicationContext
import com.segmentanalyticsreactnative.AnalyticsReactNativeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsReactPackageTest {
    @Test
    fun givesOneModuleAndNoViews() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        val analyticsPackage = AnalyticsReactPackage()
        // Comparing classes rather than instances checks both the module count and the module
        // type.
        assertEquals(
            listOf(AnalyticsReactNativeModule::class),
            analyticsPackage.createNativeModules(context).map { it::class }
        )
        assertTrue(analyticsPackage.createViewManagers(context).isEmpty())
    }
}
