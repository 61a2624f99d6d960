/*
 * Prints the native module and view manager names that CameraPackage and AnalyticsReactPackage
 * each create. It then runs the focus path on one package: a CameraView from the camera package's
 * only view manager gets a focus call with x 640 and y 360 through its CameraViewModule. The
 * device's resulting focus point is printed.
 */
package examples

import analytics.AnalyticsReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.zalterio.camera.CameraPackage
import com.zalterio.camera.CameraView
import com.zalterio.camera.CameraViewModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The host's part for the React Native packages, run by name (README); not a test. */
@RunWith(RobolectricTestRunner::class)
class ReactPackagesExample {
    @Test
    fun run() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        for (reactPackage in listOf(CameraPackage(), AnalyticsReactPackage())) {
            val modules = reactPackage.createNativeModules(context).map { it.getName() }
            val views = reactPackage.createViewManagers(context).map { it.getName() }
            println("${reactPackage::class.simpleName}: modules $modules, view managers $views")
        }
        val cameraPackage = CameraPackage()
        // single throws unless exactly one view manager is created, and the cast requires its view
        // to be a CameraView.
        val view = cameraPackage.createViewManagers(context).single().createViewInstance(context) as CameraView
        val point = Arguments.createMap().apply {
            putInt("x", 640)
            putInt("y", 360)
        }
        // filterIsInstance leaves out the other module; single requires exactly one
        // CameraViewModule.
        cameraPackage.createNativeModules(context).filterIsInstance<CameraViewModule>().single().focus(view, point)
        // Prints the map sent and the point the device ended with, for comparison.
        println("focus ${point.toHashMap()} -> camera focus point ${view.cameraSession.device.focusPoint}")
    }
}
