package logging

import android.util.Log

/**
 * The SDK's logger facade. The companion logs under the SDK's own tag; withTag gives a logger for
 * another tag. Messages go to Logcat, a throwable's stack trace after the message.
 */
open class AppLogger(private val tag: String) {

    fun verbose(msg: String) = log(Log.VERBOSE, null, msg)

    fun debug(msg: String) = log(Log.DEBUG, null, msg)

    fun i(msg: String) = log(Log.INFO, null, msg)

    fun info(msg: String) = log(Log.INFO, null, msg)

    fun warn(msg: String) = log(Log.WARN, null, msg)

    fun warn(t: Throwable, msg: String) = log(Log.WARN, t, msg)

    fun error(msg: String) = log(Log.ERROR, null, msg)

    fun error(t: Throwable, msg: String) = log(Log.ERROR, t, msg)

    fun e(t: Throwable, msg: String) = log(Log.ERROR, t, msg)

    fun log(msg: String) = log(Log.DEBUG, null, msg)

    fun log(t: Throwable) = log(Log.ERROR, t, t.toString())

    fun log(priority: Int, t: Throwable?, msg: String) {
        val text = if (t == null) msg else msg + "\n" + Log.getStackTraceString(t)
        Log.println(priority, tag, text)
    }

    companion object : AppLogger("Beacon") {
        val instance: AppLogger get() = this
        val logger: AppLogger get() = this

        fun withTag(tag: String): AppLogger = AppLogger(tag)
    }
}
