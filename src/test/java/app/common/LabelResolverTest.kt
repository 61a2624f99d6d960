/*
 * Checks which text LabelResolver returns for a label: the resource default, a configured value or
 * a translated resource. It also checks that a blank configured value falls back.
 */
package app.common

import android.content.res.Resources
import app.attributes.JsonCodec
import com.melvinia.beacon.internal.core.model.LabelsConfigApi
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LabelResolverTest {

    private val context = RuntimeEnvironment.getApplication()
    private val datastore = BeaconDatastore(context, JsonCodec.instance)

    @Test
    fun configuredLabelThenFallback() {
        val resolver = LabelResolver(context.resources, datastore)
        assertEquals("Search", resolver.search())

        // A blank " " for tryAgain is expected to fall back to the resource text, while a
        // non-blank searchLabel replaces it.
        resolver.setLabels(LabelsConfigApi(searchLabel = "Find answers", tryAgain = " "))
        assertEquals("Find answers", resolver.search())
        assertEquals("Try again", resolver.tryAgain())
        // chatConnected is expected to put the given name into the sentence.
        assertEquals("Connected to Alma", resolver.chatConnected("Alma"))
    }

    @Suppress("DEPRECATION")
    @Test
    fun nonBlankResourceWins() {
        val base = context.resources
        // This Resources constructor is deprecated, hence the suppression. Only the overridden ids
        // return other text.
        val translated = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int): String =
                when (id) {
                    R.string.hs_beacon_search -> "Rechercher"
                    R.string.hs_beacon_nothing_found -> "Rien trouvé"
                    else -> super.getString(id)
                }
        }
        val resolver = LabelResolver(translated, datastore)
        resolver.setLabels(LabelsConfigApi(searchLabel = "Find answers"))
        // Here the translated resource is expected to win over the configured searchLabel.
        assertEquals("Rechercher", resolver.search())
        // Each label reads its own resource.
        assertEquals("We’ll be with you soon", resolver.chatHeadingSublabel())
    }
}
