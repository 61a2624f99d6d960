/*
 * Launches ArticleActivity with an article id or URL against the stub server. It checks the
 * loading, not-found and error screens, link handling, the back stack of article cards, and the
 * rating flow with its feedback request and contact options. The server gets one extra article,
 * guide, whose body links to another article on the same server, and the config is loaded before
 * any launch. Helpers read the last card of the articleStack RecyclerView, which is the article on
 * top, and most checks poll with ScreenRunner.waitUntil because results arrive asynchronously.
 */
package com.melvinia.beacon.internal.presentation.ui.article

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import beacon.koin.BeaconKoinModules
import com.airbnb.lottie.LottieTask
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import domain.ConversationRepository
import domain.LoadMode
import examples.ScreenRunner
import home.HomeTab
import java.time.Duration
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BeaconStubServer

/** The article screen through its Activity, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class ArticleActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BeaconStubServer()
    /**
     * Set in setUp from the Koin graph, so tests and helpers share the datastore the activity
     * uses.
     */
    private lateinit var datastore: BeaconDatastore

    @Before
    fun setUp() {
        // Rating animations load on the calling thread.
        LottieTask.EXECUTOR = Executor { it.run() }
        // Started before the article map is built, because that map embeds server.url in its url
        // and its link.
        ScreenRunner.startServer(server)
        // guide's text links to a1001-sites on this server, which the link tests open as a second
        // card.
        server.articles += mutableMapOf(
            "id" to "guide", "name" to "Getting started", "url" to "${server.url}article/guide-getting-started",
            "text" to "<p>Welcome aboard.</p><a href=\"${server.url}article/a1001-sites\">Sites</a>"
        )
        val koin = BeaconKoinModules.start(app)
        datastore = koin.get<BeaconDatastore>()
        // Sets the beacon id that appears in request paths such as /v1/beacon-1/docs/guide.
        datastore.beaconId = "beacon-1"
        // Loads the config once, before any launch.
        runBlocking { koin.get<ConversationRepository>().getConfig(LoadMode.DEFAULT) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Launches with a single extra, then idles the main looper so the first layout and any posted
     * work run before the test continues.
     */
    private fun open(extra: String, value: String): ArticleActivity = ScreenRunner.launch(
        ArticleActivity::class.java, Intent(app, ArticleActivity::class.java).putExtra(extra, value)
    ).get().also {
        // Robolectric leaves the window GONE, so drawables (the rating animations) would not play.
        it.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openGuide(): ArticleActivity = open(ArticleActivity.EXTRA_ARTICLE_ID, "guide").also {
        // Returns only once the guide's title shows on the top card.
        ScreenRunner.waitUntil { title(it) == "Getting started" }
    }

    /**
     * The stack's last position is the article on top; the result is null while that card is not
     * laid out.
     */
    private fun card(activity: ArticleActivity): View? {
        val stack = activity.findViewById<RecyclerView>(R.id.articleStack)
        return stack.layoutManager!!.findViewByPosition(stack.adapter!!.itemCount - 1)
    }

    /**
     * Null while the title view is not shown, as during loading or on the error screen.
     */
    private fun title(activity: ArticleActivity): String? =
        card(activity)?.findViewById<TextView>(R.id.articleTitle)?.takeIf { it.isShown }?.text?.toString()

    private fun page(activity: ArticleActivity): WebView = card(activity)!!.findViewById(R.id.articleWebView)

    @Suppress("DEPRECATION")
    private fun tapLink(activity: ArticleActivity, url: String) {
        // Calls the WebView client's deprecated String overload directly, the same entry point a
        // tapped link would reach.
        page(activity).let { it.webViewClient.shouldOverrideUrlLoading(it, url) }
    }

    /**
     * A down and an up at (1, 1) with event time 0, dispatched straight to the view so it handles
     * them as a tap.
     */
    private fun tap(activity: ArticleActivity, button: Int) {
        val view = card(activity)!!.findViewById<View>(button)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    private fun shown(activity: ArticleActivity, id: Int) = card(activity)!!.findViewById<View>(id).isShown

    private fun visibility(activity: ArticleActivity, id: Int) = card(activity)!!.findViewById<View>(id).visibility

    /**
     * Copies the feedback list while holding the server's lock, so the copy cannot be taken while
     * the server is adding to it.
     */
    private fun sentFeedback(): List<Map<String, Any?>> = synchronized(server) { server.feedback.toList() }

    @Test
    fun opensTheArticleAtTheUrlHomeSendsWithItsBodyAndRelatedArticles() {
        val activity = open(ArticleActivity.EXTRA_ARTICLE_URL, "${server.url}article/guide-getting-started")
        ScreenRunner.waitUntil { title(activity) == "Getting started" }
        // The last HTML loaded into the WebView contains the article body, the related-articles
        // section and the stylesheet link.
        val html = shadowOf(page(activity)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<p>Welcome aboard.</p>"))
        assertTrue(html.contains("Related Articles") && html.contains("Manage several docs sites"))
        assertTrue(html.contains("hs_beacon_article.css"))
    }

    @Test
    fun unknownIdShowsNotFound() {
        val activity = open(ArticleActivity.EXTRA_ARTICLE_ID, "missing")
        ScreenRunner.waitUntil { "Article not found" in ScreenRunner.texts(activity) }
        assertTrue("Go back" in ScreenRunner.texts(activity))
    }

    @Test
    fun serverErrorShowsTheErrorAndRetryLoadsTheArticle() {
        // The stub server fails every request to the guide's path until this list is cleared.
        server.failingPaths += "/v1/beacon-1/docs/guide"
        val activity = open(ArticleActivity.EXTRA_ARTICLE_ID, "guide")
        ScreenRunner.waitUntil { "Try again" in ScreenRunner.texts(activity) }
        assertTrue("The article could not be loaded" in ScreenRunner.texts(activity))

        server.failingPaths.clear()
        // The message button acts as retry; with the failure cleared, it loads the article.
        card(activity)!!.findViewById<View>(R.id.articleMessageButton).performClick()
        ScreenRunner.waitUntil { title(activity) == "Getting started" }
    }

    @Test
    fun linkToAnotherArticleOpensItOnTheStackAndBackReturns() {
        val activity = openGuide()
        // A link to another article on the stub server pushes a new card instead of leaving the
        // screen.
        tapLink(activity, "${server.url}article/a1001-sites")
        ScreenRunner.waitUntil { title(activity) == "Manage several docs sites" }

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        // The first back press pops the linked card; the second one below finishes the activity.
        ScreenRunner.waitUntil { title(activity) == "Getting started" }
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        ScreenRunner.waitUntil { activity.isFinishing }
    }

    @Test
    fun anArticleLeftWhileItLoadsDoesNotComeBack() {
        val activity = openGuide()
        val stack = activity.findViewById<RecyclerView>(R.id.articleStack)
        // The server answers nothing while the test holds it, so the linked article stays loading.
        synchronized(server) {
            tapLink(activity, "${server.url}article/a1001-sites")
            // The card count reaches 2 while the linked article is still waiting for its answer.
            ScreenRunner.waitUntil { stack.adapter!!.itemCount == 2 }
            @Suppress("DEPRECATION")
            activity.onBackPressed()
            // Back removes the loading card before its answer arrives.
            ScreenRunner.waitUntil { stack.adapter!!.itemCount == 1 }
        }
        // Its answer arrives after it was left.
        repeat(25) { ScreenRunner.waitUntil { true }; Thread.sleep(20) }
        // After about half a second of polling, the late answer has not brought the card back.
        assertEquals(1, stack.adapter!!.itemCount)
        assertEquals("Getting started", title(activity))
    }

    @Test
    fun outsideLinkGoesToTheExternalOpener() {
        val activity = openGuide()
        // A host other than the stub server is handed to the system as an ACTION_VIEW intent for
        // the URL.
        tapLink(activity, "https://example.com/pricing")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.com/pricing", started.dataString)
    }

    @Test
    fun positiveRatingIsSentAndThanksShow() {
        val activity = openGuide()
        tap(activity, R.id.btnPositiveRating)
        // The thanks show, then the rating bar fades out.
        ScreenRunner.waitUntil { sentFeedback().isNotEmpty() && visibility(activity, R.id.articleRatingView) == View.GONE }
        // The positive button sends helpful true as the request body.
        assertEquals(mapOf("helpful" to true), sentFeedback().single()["body"])
        assertEquals(View.VISIBLE, visibility(activity, R.id.escalationFeedbackThanks))
    }

    /** Rates the guide down and lets the rating animation end, which brings up the options. */
    private fun rateDown(activity: ArticleActivity): Dialog {
        tap(activity, R.id.btnNegativeRating)
        ScreenRunner.waitUntil { sentFeedback().isNotEmpty() }
        assertEquals(mapOf("helpful" to false), sentFeedback().single()["body"])
        // Runs one second of main-looper time, which is enough here for the animation; the dialog
        // it leads to is then the latest one shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    @Test
    fun negativeRatingShowsContactOptionsAndTalkClosesForTheAskTab() {
        val activity = openGuide()
        rateDown(activity).findViewById<View>(R.id.contactOptionsTalk).performClick()
        ScreenRunner.waitUntil { activity.isFinishing }
        // The result intent tells the caller which home tab to show; the Talk option maps to ASK.
        assertEquals(HomeTab.ASK, ArticleActivity.selectedTab(shadowOf(activity).resultIntent))
    }

    @Test
    fun searchOptionClosesForTheAnswersTab() {
        val activity = openGuide()
        rateDown(activity).findViewById<View>(R.id.contactOptionsSearch).performClick()
        ScreenRunner.waitUntil { activity.isFinishing }
        // The search option maps to ANSWER.
        assertEquals(HomeTab.ANSWER, ArticleActivity.selectedTab(shadowOf(activity).resultIntent))
    }

    @Test
    fun articleAlreadyRatedShowsThanks() {
        // Feedback is already stored for this article and this device, so the screen opens with
        // the thanks showing.
        server.feedback += mapOf("articleId" to "guide", "deviceId" to datastore.deviceId, "body" to mapOf("helpful" to true))
        val activity = openGuide()
        assertTrue(shown(activity, R.id.escalationFeedbackThanks))
    }
}
