/*
 * Tests the reply composer against ConversationsFixture, whose conversation c1 holds a single
 * customer thread. Each test opens a fresh screen for c1; attach writes a file to filesDir, taps
 * attach and answers the picker with that file's Uri, and notice reads the message the screen
 * shows when it refuses something. The tests cover a draft kept across closing, refused
 * attachments, a sent reply checked on the server, and a refused empty reply.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import examples.ScreenRunner
import java.io.File
import java.io.RandomAccessFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposeReplyActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each one gets a new fixture and server.
     */
    private val fixture = ConversationsFixture().apply {
        conversation("c1", "Late parcel", thread("t1", "My parcel is late.", 60))
    }

    @After
    fun tearDown() {
        fixture.server.stop()
    }

    private fun open(): ComposeReplyActivity =
        ScreenRunner.launch(ComposeReplyActivity::class.java, ComposeReplyActivity.intent(fixture.app, "c1")).get()

    private fun ComposeReplyActivity.message() = findViewById<EditText>(R.id.replyMessage)

    private fun ComposeReplyActivity.notice() = findViewById<TextView>(R.id.replyNotice).text.toString()

    private fun ComposeReplyActivity.attach(name: String, size: Long = 0, text: String = "") {
        val file = File(fixture.app.filesDir, name).apply { writeText(text) }
        // setLength grows the file to the given size without writing content, so size checks see a
        // large file cheaply.
        if (size > 0) RandomAccessFile(file, "rw").use { it.setLength(size) }
        findViewById<Button>(R.id.replyAttach).performClick()
        ScreenRunner.waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(this).nextStartedActivityForResult.intent
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aDraftIsKeptOnCloseAndRestored() {
        val first = open()
        first.message().setText("Half a thought")
        // Leaving with back keeps the typed text as a draft, which the next screen for c1
        // restores.
        @Suppress("DEPRECATION") first.onBackPressed()
        ScreenRunner.waitUntil { first.isFinishing }

        val second = open()
        ScreenRunner.waitUntil { second.message().text.toString() == "Half a thought" }
    }

    @Test
    fun attachesAFileAndRefusesAWrongTypeOrATooLargeOne() {
        val screen = open()
        screen.attach("run.exe")
        ScreenRunner.waitUntil { screen.notice() == "Files of type .exe can’t be attached" }
        // 10_000_001 bytes is one byte over ten million, enough to be refused.
        screen.attach("scan.pdf", size = 10_000_001)
        ScreenRunner.waitUntil { screen.notice() == "Attachments may be no larger than 10MB" }

        screen.attach("receipt.txt", text = "paid")
        ScreenRunner.waitUntil { screen.findViewById<LinearLayout>(R.id.replyAttachments).childCount == 1 }
        assertTrue("receipt.txt" in ScreenRunner.texts(screen))
    }

    @Test
    fun sendsAReplyThatTheServerListsInTheConversation() {
        val screen = open()
        screen.attach("receipt.txt", text = "paid")
        ScreenRunner.waitUntil { screen.findViewById<LinearLayout>(R.id.replyAttachments).childCount == 1 }
        screen.message().setText("Here is the receipt.")
        screen.findViewById<Button>(R.id.replySend).performClick()

        ScreenRunner.waitUntil { screen.isFinishing }
        // The reply is expected first in the thread list, ahead of t1.
        val reply = fixture.threadsOf("c1").first()
        assertEquals("Here is the receipt.", reply["body"])
        assertEquals("receipt.txt", (reply["attachments"] as List<*>).filterIsInstance<Map<*, *>>().single()["filename"])
    }

    @Test
    fun refusesAnEmptyReply() {
        val screen = open()
        screen.findViewById<Button>(R.id.replySend).performClick()
        ScreenRunner.waitUntil { screen.notice().isNotEmpty() }
        assertFalse(screen.isFinishing)
        // The conversation still holds only its original thread, so nothing was sent.
        assertEquals(1, fixture.threadsOf("c1").size)
    }
}
