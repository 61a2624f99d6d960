/*
 * Robolectric tests for HomeActivity against a BeaconStubServer; setUp starts it, stores beacon id
 * beacon-1 and a user email. Each test changes server.config, server.agents or server.articles,
 * launches the screen through ScreenRunner and waits for expected text, since content arrives
 * asynchronously. shows returns the activity, so waits can be chained. Activities that home starts
 * are checked through Robolectric's record of started intents. Their results are fed back with
 * receiveResult to check where home ends up. Labels come from the LabelResolver in Koin.
 */
package com.melvinia.beacon.internal.presentation.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import app.attributes.JsonCodec
import app.common.LabelResolver
import beacon.koin.BeaconKoinModules
import com.airbnb.lottie.LottieTask
import com.melvinia.beacon.internal.core.model.BeaconScreenSelector
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageActivity
import com.melvinia.beacon.internal.presentation.ui.navigate.CustomNavigateActivity
import com.melvinia.beacon.model.BeaconUser
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import examples.ScreenRunner
import java.util.concurrent.Executor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.BeaconStubServer

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BeaconStubServer()
    private val datastore = BeaconDatastore(app, JsonCodec.instance)
    /**
     * A getter, so each use fetches the LabelResolver from whatever Koin is current; this matters
     * after ScreenRunner.resetKoin within a test.
     */
    private val labels get() = BeaconKoinModules.koin.get<LabelResolver>()
    /**
     * The text the ask tab is expected to show for the server's agents.
     */
    private val agents = "Alma Fenn, Ben Sutter"

    @Before
    fun setUp() {
        ScreenRunner.startServer(server)
        datastore.setBeaconId("beacon-1")
        datastore.setUser(BeaconUser(email = "kim@example.com"))
    }

    @After
    fun tearDown() = server.stop()

    private fun launch(intent: Intent? = null) = ScreenRunner.launch(HomeActivity::class.java, intent).get()

    /**
     * Matches by prefix, so a view whose text begins with the given string also counts.
     */
    private fun HomeActivity.shows(text: String) = apply {
        ScreenRunner.waitUntil { ScreenRunner.texts(this).any { it.startsWith(text) } }
    }

    private fun texts(activity: HomeActivity) = ScreenRunner.texts(activity)

    @Test
    fun eachConfigShowsItsScreen() {
        // Default config: both answers and ask, so an article title and the ask tab label are
        // visible.
        val both = launch().shows("Email commands")
        assertTrue(labels.ask() in texts(both))

        // Each config change is followed by ScreenRunner.resetKoin before the next launch, so the
        // new screen is built from a fresh Koin rather than the previous one.
        server.config["docsEnabled"] = false
        ScreenRunner.resetKoin()
        // With docs off only the ask side remains: agents and the chat button, and no article.
        val askOnly = launch().shows(agents)
        assertTrue(labels.chatButtonLabel() in texts(askOnly))
        assertFalse("Email commands" in texts(askOnly))

        server.config["docsEnabled"] = true
        server.config["messagingEnabled"] = false
        ScreenRunner.resetKoin()
        // With messaging off only answers remain: neither the ask label nor the agents text may
        // appear.
        val answersOnly = launch().shows("Email commands")
        assertFalse(labels.ask() in texts(answersOnly) || agents in texts(answersOnly))
    }

    @Test
    fun askTabShowsAgentsAndChatAvailability() {
        val home = launch().shows("Email commands")
        ScreenRunner.click(home, labels.ask())
        home.shows(agents).shows(labels.chatButtonLabel())
        ScreenRunner.click(home, labels.chatButtonLabel())
        // The chat button must start ChatActivity.
        assertEquals(ChatActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // With no agents left, leaving and returning to the ask tab must drop the chat button
        // while the agents text stays.
        server.agents.clear()
        ScreenRunner.click(home, labels.answers())
        ScreenRunner.click(home, labels.ask())
        ScreenRunner.waitUntil { labels.chatButtonLabel() !in texts(home) }
        assertTrue(agents in texts(home))
    }

    @Test
    fun previousMessagesOpensTheConversations() {
        val home = launch().shows("Email commands")
        ScreenRunner.click(home, labels.ask())
        // The previous-messages entry appears only once the tab has loaded, so the click waits for
        // it first.
        ScreenRunner.click(home.shows(labels.previousMessages()), labels.previousMessages())
        assertEquals(ConversationsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun afterASendTheSentScreenAndTheAskTabOfferPreviousMessages() {
        // With docs off, home opens on the ask side, and before any send no previous-messages
        // entry is shown.
        server.config["docsEnabled"] = false
        val home = launch().shows(agents)
        assertFalse(labels.previousMessages() in texts(home))
        ScreenRunner.click(home, labels.sendAMessage())
        // Kept so the form's result can be handed back to home at the end of the test.
        val opened = shadowOf(home).nextStartedActivityForResult
        val form = ScreenRunner.launch(SendMessageActivity::class.java, opened.intent).get()
        ScreenRunner.waitUntil { form.findViewById<View>(R.id.messageForm).isShown }
        form.findViewById<EditText>(R.id.messageName).setText("Kim")
        form.findViewById<EditText>(R.id.messageSubject).setText("Refund")
        form.findViewById<EditText>(R.id.messageBody).setText("Please refund order A-1")
        // Send is enabled only once the filled form passes validation.
        ScreenRunner.waitUntil { form.findViewById<View>(R.id.messageSend).isEnabled }
        form.findViewById<View>(R.id.messageSend).performClick()
        // The sent screen joins two labels with one space; the test clicks that joined text.
        val offer = "${labels.viewAndUpdateMessage()} ${labels.previousMessages()}"
        ScreenRunner.waitUntil { offer in ScreenRunner.texts(form) }
        ScreenRunner.click(form, offer)
        assertEquals(ConversationsActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)

        // Delivering the form's result code and intent back to home must make it show previous
        // messages.
        shadowOf(home).receiveResult(opened.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        home.shows(labels.previousMessages())
    }

    @Test
    fun searchPagesClearsAndFindsNothing() {
        // 22 articles, ids r0 to r21, named "Refund policy 0" to "Refund policy 21", each with a
        // url on the server.
        repeat(22) { server.articles += mutableMapOf("id" to "r$it", "name" to "Refund policy $it", "text" to "Refunds", "url" to "${server.url}r$it") }
        val home = launch().shows("Email commands")
        val input = home.findViewById<EditText>(R.id.searchInput)
        val rows = home.findViewById<LinearLayout>(R.id.articleList)

        input.setText("refund")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        home.shows("Refund policy 0")
        // The first page holds 20 rows; show more must add the remaining 2, giving 22.
        ScreenRunner.waitUntil { rows.childCount == 20 }
        ScreenRunner.click(home, labels.conversationShowMore())
        ScreenRunner.waitUntil { rows.childCount == 22 }

        // Clearing the query without a search action brings back the suggested list, expected at 3
        // + 22 rows.
        input.setText("")
        home.shows(labels.suggestedForYou())
        assertEquals(3 + 22, rows.childCount)

        // A query with no match must show the cannot-find label and leave the list empty.
        input.setText("nothing like this")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        home.shows(labels.cantFindAnyArticles())
        assertEquals(0, rows.childCount)
    }

    @Test
    fun serverErrorShowsErrorState() {
        // A beacon id the server does not know must end in the try-again state with the
        // server-error string.
        datastore.setBeaconId("unknown-beacon")
        val home = launch().shows(labels.tryAgain())
        assertTrue(app.getString(R.string.hs_beacon_error_server) in texts(home))
    }

    @Test
    fun tappingAnArticleOpensIt() {
        val home = launch().shows("Email commands")
        ScreenRunner.click(home, "Email commands")
        ScreenRunner.waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component!!.className)
        // The clicked title is expected to be the second server article; its id travels in
        // EXTRA_ARTICLE_ID.
        assertEquals(server.articles[1]["id"], started.getStringExtra(HomeActivity.EXTRA_ARTICLE_ID))
    }

    @Test
    fun talkToUsAfterRatingAnArticleDownLeavesHomeOnTheAskTab() {
        // Lottie then runs its tasks on the calling thread, so animation loading finishes inside
        // the test's waits.
        LottieTask.EXECUTOR = Executor { it.run() }
        val home = launch().shows("Email commands")
        ScreenRunner.click(home, "Email commands")
        ScreenRunner.waitUntil { shadowOf(home).peekNextStartedActivityForResult() != null }
        val opened = shadowOf(home).nextStartedActivityForResult
        val article = ScreenRunner.launch(ArticleActivity::class.java, opened.intent).get()
        // Robolectric leaves the window GONE, so the rating animations would not play.
        article.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        ScreenRunner.waitUntil { "Email commands" in ScreenRunner.texts(article) }
        val rateDown = article.findViewById<View>(R.id.btnNegativeRating)
        // A down and an up at (1, 1), both at time 0, reach the button as touch events, as from a
        // finger.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { rateDown.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        // Rating down must open a dialog offering contact options.
        ScreenRunner.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.contactOptionsTalk).performClick()
        // Choosing talk must finish the article screen with a result.
        ScreenRunner.waitUntil { article.isFinishing }

        // That result, delivered to home, must leave it showing the ask panel.
        shadowOf(home).receiveResult(opened.intent, shadowOf(article).resultCode, shadowOf(article).resultIntent)
        ScreenRunner.waitUntil { home.findViewById<View>(R.id.askPanel).isShown }
    }

    @Test
    fun firstHomeScreenShowsTheBeaconsColour() {
        // The display map's color must become the toolbar's background, compared as the parsed
        // ARGB int.
        server.config["display"] = mapOf("color" to "#aa3300", "focusMode" to "neutral", "showPoweredBy" to true)
        val home = launch().shows("Email commands")
        assertEquals(Color.parseColor("#aa3300"), (home.toolbar!!.background as ColorDrawable).color)
    }

    @Test
    fun openingStraightToAScreen() {
        // Launches CustomNavigateActivity with the selector passed as the EXTRA_SELECTOR extra.
        fun navigate(selector: BeaconScreenSelector) = ScreenRunner.launch(
            CustomNavigateActivity::class.java,
            Intent(app, CustomNavigateActivity::class.java).putExtra(CustomNavigateActivity.EXTRA_SELECTOR, selector)
        ).get()

        // The ASK selector must finish the navigate screen and start HomeActivity; launching that
        // same intent must show the agents.
        val toAsk = navigate(BeaconScreenSelector(BeaconScreenSelector.ASK))
        ScreenRunner.waitUntil { toAsk.isFinishing }
        val started = shadowOf(toAsk).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
        launch(started).shows(agents)

        // An unrecognised selector name keeps the screen open with the article-not-found label.
        val unknown = navigate(BeaconScreenSelector("settings"))
        ScreenRunner.waitUntil { labels.articleNotFound() in ScreenRunner.texts(unknown) }
        assertFalse(unknown.isFinishing)
    }
}
