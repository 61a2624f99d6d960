/*
 * Runs ArticleActivity against a started BeaconStubServer and prints the page the WebView was
 * given. Koin is started and the beacon id set before the config is fetched once through
 * ConversationRepository. Only then is the activity launched with the first server article's url.
 * After the title shows, the main looper is advanced one second before ScreenRunner.show. The HTML
 * last passed to loadDataWithBaseURL is converted to plain text with whitespace runs collapsed to
 * single spaces.
 */
package examples

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import androidx.core.text.HtmlCompat
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import domain.ConversationRepository
import domain.LoadMode
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the article screen on the stub server's first article, run by name (README); not a test. */
@RunWith(RobolectricTestRunner::class)
class ArticleScreenExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val server = ScreenRunner.startServer()
        val koin = BeaconKoinModules.start(app)
        koin.get<BeaconDatastore>().beaconId = "beacon-1"
        // runBlocking makes the config fetch finish before the activity is launched.
        runBlocking { koin.get<ConversationRepository>().getConfig(LoadMode.DEFAULT) }
        val article = server.articles.first()
        val intent = Intent(app, ArticleActivity::class.java).putExtra(ArticleActivity.EXTRA_ARTICLE_URL, article["url"].toString())
        val activity = ScreenRunner.launch(ArticleActivity::class.java, intent).get()
        ScreenRunner.waitUntil { article["name"] in ScreenRunner.texts(activity) }
        // Runs main-looper tasks scheduled within the next second of Robolectric's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ScreenRunner.show(activity, "article")
        val page = shadowOf(activity.findViewById<WebView>(R.id.articleWebView)).lastLoadDataWithBaseURL.data
        // Every run of whitespace becomes one space and the ends are trimmed, so the page prints
        // on one line.
        println("  page: " + HtmlCompat.fromHtml(page, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().replace(Regex("\\s+"), " ").trim())
        server.stop()
    }
}
