/*
 * Keeps one lazily created instance, reached through getInstance, which logs each activity it is
 * given at debug level by its simple class name.
 */
package lifecycle

import android.app.Activity
import logging.AppLogger

/**
 * Logs the screens the user opens.
 */
internal class Tracker private constructor() {

    fun trackActivity(activity: Activity) {
        AppLogger.debug("Screen viewed: ${activity.javaClass.simpleName}")
    }

    companion object {
        private val tracker by lazy { Tracker() }

        fun getInstance(): Tracker = tracker
    }
}
