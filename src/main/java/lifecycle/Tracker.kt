package lifecycle

import android.app.Activity
import logging.AppLogger

/**
 * Records the screens the user opens, in order.
 */
internal class Tracker private constructor() {

    private val screens = mutableListOf<String>()

    val trackedScreens: List<String>
        get() = synchronized(screens) { screens.toList() }

    fun trackActivity(activity: Activity) {
        val name = activity.javaClass.simpleName
        synchronized(screens) { screens.add(name) }
        AppLogger.debug("Screen viewed: $name")
    }

    companion object {
        private val tracker by lazy { Tracker() }

        fun getInstance(): Tracker = tracker
    }
}
