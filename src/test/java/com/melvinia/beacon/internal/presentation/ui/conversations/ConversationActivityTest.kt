/*
 * Tests the conversation screen against ConversationsFixture: each test seeds conversation c1 with
 * threads, opens the screen and checks either the rendered texts or the adapter's items. clickText
 * finds a TextView by its exact text in the window and taps it; adapter gives the thread list's
 * ConversationAdapter. The tests cover read marking, row reuse, paging, attachment download and
 * article links.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.article.ArticleActivity
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.ui.R
import conversation.ConversationAdapter
import conversation.ConversationAdapterItem
import examples.ScreenRunner
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationActivityTest {

    private val fixture = ConversationsFixture()

    @After
    fun tearDown() {
        fixture.server.stop()
    }

    private fun open(id: String = "c1"): ConversationActivity =
        ScreenRunner.launch(ConversationActivity::class.java, ConversationActivity.intent(fixture.app, id)).get()

    private fun ConversationActivity.adapter() = findViewById<RecyclerView>(R.id.threadsList).adapter as ConversationAdapter

    private fun ConversationActivity.clickText(text: String) {
        // Waits until the text is visible before searching, so the search does not run on an
        // unloaded list.
        ScreenRunner.waitUntil { text in ScreenRunner.texts(this) }
        // Depth-first through the view tree, children in order; the first TextView whose whole
        // text equals the given text wins, and the !! fails when none matches.
        fun find(view: android.view.View): TextView? = when (view) {
            is TextView -> view.takeIf { it.text.toString() == text }
            is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(window.decorView)!!.performClick()
    }

    @Test
    fun openingShowsTheThreadsAndMarksAnUnreadOneReadOnTheServer() {
        fixture.conversation(
            "c1", "Late parcel",
            fixture.thread("t2", "It left the depot today.", 5, agent = true, viewed = false),
            fixture.thread("t1", "My parcel is late.", 60)
        )
        val screen = open()
        ScreenRunner.waitUntil { ScreenRunner.texts(screen).containsAll(listOf("It left the depot today.", "My parcel is late.", "Alma Fenn")) }
        // Opening the screen flips customerViewed to true on the unread agent thread t2, listed
        // first.
        ScreenRunner.waitUntil { fixture.threadsOf("c1").first()["customerViewed"] == true }
    }

    @Test
    fun aRowReusedForTheCustomersOwnThreadShowsItsLabel() {
        fixture.conversation(
            "c1", "Mixed",
            fixture.thread("t2", "An automatic answer.", 5).apply { this["createdBy"] = null },
            fixture.thread("t1", "My parcel is late.", 60)
        )
        val screen = open()
        ScreenRunner.waitUntil { screen.adapter().itemCount == 2 }
        val list = screen.findViewById<RecyclerView>(R.id.threadsList)
        // One holder is bound to the automatic answer, which has no creator, and then to the
        // customer's thread, so the label must be reset to "You" and made visible.
        val holder = screen.adapter().createViewHolder(list, screen.adapter().getItemViewType(0))
        screen.adapter().bindViewHolder(holder, 0)
        screen.adapter().bindViewHolder(holder, 1)
        val label = holder.itemView.findViewById<TextView>(R.id.ownerLabel)
        assertEquals("You" to android.view.View.VISIBLE, label.text.toString() to label.visibility)
    }

    @Test
    fun showMoreLoadsTheOlderThreads() {
        // Twenty-five threads, newest first: t25 gets 75 and t1 gets 99, so Message 1 is the
        // oldest.
        val threads = (25 downTo 1).map { fixture.thread("t$it", "Message $it", 100L - it) }
        fixture.conversation("c1", "Long one", *threads.toTypedArray())
        val screen = open()
        // Collapsed, the list holds 7 items, and the last one is the real first message.
        ScreenRunner.waitUntil { screen.adapter().itemCount == 7 }
        // Collapsed, the conversation ends with its real first message, past the first page of threads.
        assertEquals("Message 1", (screen.adapter().currentList.last() as ConversationAdapterItem.Thread).item.body)

        // Scrolling to position 5 makes the list bind the row that holds the show-more button.
        val list = screen.findViewById<RecyclerView>(R.id.threadsList).apply { scrollToPosition(5) }
        ScreenRunner.waitUntil { list.findViewById<Button>(R.id.showMore) != null }
        list.findViewById<Button>(R.id.showMore).performClick()
        // Expanded, 20 threads show, Message 25 down to Message 6.
        ScreenRunner.waitUntil { screen.adapter().itemCount == 20 }
        val shown = screen.adapter().currentList.map { (it as ConversationAdapterItem.Thread).item }
        assertEquals((25 downTo 6).map { "Message $it" }, shown.map { it.body })
        // Only the newest thread of all is the last message, not the newest of the second page.
        assertEquals(listOf("Message 25"), shown.filter { it.isLastMessage }.map { it.body })
    }

    @Test
    fun anAttachmentDownloadsAndItsViewIntentStartsOrItsErrorShows() {
        // The name has two dots; the view intent's type is text/plain and the saved copy ends with
        // .txt.
        fixture.server.attachments["f1"] = "notes.v2.txt" to "shelf 4".toByteArray()
        fixture.conversation(
            "c1", "Files",
            fixture.thread("t1", "Two files", 5, attachments = listOf(mapOf("id" to "f1", "filename" to "notes.v2.txt"), mapOf("id" to "gone", "filename" to "lost.pdf")))
        )
        val screen = open()
        screen.clickText("notes.v2.txt")
        ScreenRunner.waitUntil { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(screen).nextStartedActivity
        assertEquals("text/plain", view.type)
        val saved = File(fixture.app.cacheDir, "beacon").listFiles()!!.single { it.name.endsWith(".txt") }
        assertEquals("shelf 4", saved.readText())

        // No attachment "gone" exists on the stub, so its download fails and an error naming
        // lost.pdf shows.
        screen.clickText("lost.pdf")
        ScreenRunner.waitUntil { "lost.pdf could not be downloaded" in ScreenRunner.texts(screen) }
    }

    @Test
    fun anArticleLinkOpensTheArticleScreen() {
        fixture.conversation(
            "c1", "Docs",
            fixture.thread("t1", "See <a href=\"https://docs.example.com/article/a1001-sites\">this article</a>.", 5, agent = true)
        )
        val screen = open()
        ScreenRunner.waitUntil { ScreenRunner.texts(screen).any { it.startsWith("See this article") } }
        val body = screen.findViewById<RecyclerView>(R.id.threadsList).findViewById<TextView>(R.id.threadBody)
        (body.text as Spanned).getSpans(0, body.text.length, ClickableSpan::class.java).single().onClick(body)

        ScreenRunner.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, started.component!!.className)
        // The link's last path segment, a1001-sites, yields the article id a1001.
        assertEquals("a1001", started.getStringExtra(ArticleActivity.EXTRA_ARTICLE_ID))
    }
}
