/*
 * Shows the home screen, then shows it again after a search for "email". With the system property
 * beacon.api.mock set to true, no server starts and ScreenRunner.useMock is called; otherwise a
 * BeaconStubServer starts. Waits allow up to 60 seconds. finally stops the server if one exists
 * and sets ApiSettings.useMock back to false, so later runs in the same JVM are not left using the
 * mock.
 */
package examples

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import api.remote.ApiSettings
import app.attributes.JsonCodec
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The home screen against the stub server (or, with -Dbeacon.api.mock=true, the mock client),
 * then a search in it; run by name (README).
 */
@RunWith(RobolectricTestRunner::class)
class HomeScreenExample {
    @Test
    fun run() {
        // toBoolean is false for an unset property, so the server path is the default.
        val server = if (System.getProperty("beacon.api.mock").toBoolean()) null.also { ScreenRunner.useMock() } else ScreenRunner.startServer()
        BeaconDatastore(RuntimeEnvironment.getApplication(), JsonCodec.instance).setBeaconId("beacon-1")
        try {
            val home = ScreenRunner.launch(HomeActivity::class.java).get()
            val panels = listOf(R.id.answersPanel, R.id.askPanel, R.id.homeStatus).map { home.findViewById<View>(it) }
            // Loaded once any of the answers panel, ask panel or status view is shown and the
            // progress view is hidden.
            ScreenRunner.waitUntil(60_000) { panels.any { it.isShown } && !home.findViewById<View>(R.id.homeProgress).isShown }
            ScreenRunner.show(home, "home")
            home.findViewById<EditText>(R.id.searchInput).apply {
                setText("email")
                onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            }
            // The search has finished once the progress view is hidden again.
            ScreenRunner.waitUntil(60_000) { !home.findViewById<View>(R.id.homeProgress).isShown }
            ScreenRunner.show(home, "home-search")
        } finally {
            server?.stop()
            ApiSettings.useMock = false
        }
    }
}
