package examples

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import api.remote.ApiSettings
import beacon.koin.BeaconKoinModules
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import stubserver.BeaconStubServer

/**
 * Starts an SDK screen for the examples and tests: the API on the stub server on loopback (or the
 * mock client), a fresh SDK Koin, the Activity under Robolectric; then prints what it shows and
 * saves a PNG of its window (target/screens/NAME.png) when Robolectric's native graphics is on
 * (-Drobolectric.graphicsMode=NATIVE, x86_64 only).
 */
object ScreenRunner {

    fun startServer(server: BeaconStubServer = BeaconStubServer()): BeaconStubServer =
        server.start().also {
            ApiSettings.useMock = false
            ApiSettings.apiUrl = it.url
            ApiSettings.cdnUrl = it.url
            resetKoin()
        }

    fun useMock() {
        ApiSettings.useMock = true
        resetKoin()
    }

    /**
     * Each run gets its own SDK Koin, bound to this test's application and settings, and
     * FileProvider's roots, which it caches statically from the first test's data folder.
     */
    fun resetKoin() {
        val field = BeaconKoinModules::class.java.getDeclaredField("application").apply { isAccessible = true }
        (field.get(BeaconKoinModules) as org.koin.core.KoinApplication?)?.close()
        field.set(BeaconKoinModules, null)
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
    }

    fun <T : Activity> launch(activity: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(activity, intent).setup()

    /** Runs the main looper, its clock kept with real time, until [done] holds (IO work posts back to it). */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for the screen" }
            Thread.sleep(20)
        }
    }

    /** The texts of the visible TextViews and Buttons of [activity]'s window, in view order. */
    fun texts(activity: Activity): List<String> {
        val root = activity.window.decorView
        val found = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) found += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return found
    }

    /** Taps the visible view showing [text] (or the clickable view holding it). */
    fun click(activity: Activity, text: String) {
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = checkNotNull(find(activity.window.decorView)) { "no view shows \"$text\"" }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Prints the screen's texts and saves its PNG when native graphics is on. */
    fun show(activity: Activity, name: String): List<String> {
        val texts = texts(activity)
        println("== $name ==")
        texts.forEach { println("  $it") }
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) {
            println("  (no PNG: Robolectric's native graphics is off; -Drobolectric.graphicsMode=NATIVE on x86_64)")
            return texts
        }
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
        return texts
    }
}
