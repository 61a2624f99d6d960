/*
 * Robolectric tests for CameraPackage and its focus path, sharing one ReactApplicationContext over
 * the Robolectric application. The first checks which native modules and view managers the package
 * creates, in order. The second checks that a focus call on the module reaches the view's camera
 * session device.
 */
package com.zalterio.camera

import android.graphics.Point
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraPackageTest {
    private val context = ReactApplicationContext(RuntimeEnvironment.getApplication())

    @Test
    fun givesTwoModulesAndOneViewManager() {
        val cameraPackage = CameraPackage()
        // Compares ordered lists of classes, so the two modules must come in this order.
        assertEquals(
            listOf(CameraViewModule::class, CameraDevicesManager::class),
            cameraPackage.createNativeModules(context).map { it::class }
        )
        assertEquals(listOf(CameraViewManager::class), cameraPackage.createViewManagers(context).map { it::class })
    }

    @Test
    fun focusPassesThePointToTheSession() {
        val view = CameraViewManager().createViewInstance(context)
        val point = Arguments.createMap().apply {
            putInt("x", 120)
            putInt("y", 340)
        }
        // x 120 and y 340 from the map must arrive unchanged as Point(120, 340) on the device.
        CameraViewModule(context).focus(view, point)
        assertEquals(Point(120, 340), view.cameraSession.device.focusPoint)
    }
}
