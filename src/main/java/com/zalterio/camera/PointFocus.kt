/*
 * Focuses a CameraView's session at a map's integer x and y.
 */
package com.zalterio.camera

import com.facebook.react.bridge.ReadableMap

suspend fun CameraView.focus(pointMap: ReadableMap) {
    cameraSession.focusAt(
        pointMap.getInt("x"),
        pointMap.getInt("y")
    );
}
