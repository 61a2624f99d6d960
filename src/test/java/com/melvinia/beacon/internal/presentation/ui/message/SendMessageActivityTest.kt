/*
 * Robolectric tests for the send-message form. Each test instance starts a BeaconStubServer for
 * beacon-1, starts Koin and stores the beacon id. It then opens SendMessageActivity and waits
 * until either the form or the notice view is shown. Tests change server.config,
 * server.customFields or server state before opening, then fill fields through the views. Files
 * are attached by answering the picker request with a file Uri. Each test then checks field
 * errors, the send button's enabled state, the notice text, or what the server stored.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import api.remote.ApiClient
import beacon.koin.BeaconKoinModules
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.ui.R
import datastore.BeaconDatastore
import examples.ScreenRunner
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BeaconStubServer

@RunWith(RobolectricTestRunner::class)
class SendMessageActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Declared before init, so the server is already running when Koin starts and the beacon id is
     * saved.
     */
    private val server = ScreenRunner.startServer(BeaconStubServer("beacon-1"))

    init {
        BeaconKoinModules.start(context).get<BeaconDatastore>().setBeaconId("beacon-1")
    }

    @After
    fun stop() {
        // runCatching swallows any exception from stop, since one test stops the server itself
        // before teardown.
        runCatching { server.stop() }
    }

    private fun open(): SendMessageActivity =
        ScreenRunner.launch(SendMessageActivity::class.java, SendMessageActivity.intent(context)).get().also { activity ->
            ScreenRunner.waitUntil { activity.findViewById<View>(R.id.messageForm).isShown || activity.notice().isShown }
        }

    private fun Activity.input(id: Int) = findViewById<EditText>(id)
    private fun Activity.notice() = findViewById<TextView>(R.id.messageNotice)
    private fun Activity.send() = findViewById<Button>(R.id.messageSend)
    /**
     * Takes the first child of the custom-fields container and expects it to be a text input; the
     * server's first custom field fills that slot.
     */
    private fun Activity.customField() = findViewById<LinearLayout>(R.id.messageCustomFields).getChildAt(0) as EditText

    private fun SendMessageActivity.fill(email: String = "ann@example.com") {
        input(R.id.messageName).setText("Ann")
        input(R.id.messageEmail).setText(email)
        input(R.id.messageSubject).setText("Refund")
        input(R.id.messageBody).setText("Please refund order A-1")
        ScreenRunner.waitUntil { true }
    }

    private fun SendMessageActivity.attach(file: File) {
        // The attach button starts a picker for a result; answering it with RESULT_OK and the
        // file's Uri hands that file to the form.
        findViewById<Button>(R.id.messageAttach).performClick()
        ScreenRunner.waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun formShowsTheConfiguredFieldsAndServerCustomFields() {
        // Merges a contactForm map into the existing messaging config: name hidden, subject shown,
        // attachments and custom fields on. The email field is expected to show regardless.
        @Suppress("UNCHECKED_CAST")
        server.config["messaging"] = (server.config["messaging"] as Map<String, Any?>) +
            ("contactForm" to mapOf("showName" to false, "showSubject" to true, "allowAttachments" to true, "customFieldsEnabled" to true))
        val activity = open()
        // Shows the screen under the name send-message and returns its visible texts.
        val texts = ScreenRunner.show(activity, "send-message")

        assertFalse(activity.input(R.id.messageName).isShown)
        assertTrue(activity.input(R.id.messageSubject).isShown)
        assertTrue(activity.input(R.id.messageEmail).isShown)
        assertEquals("Order number", activity.customField().hint)
        assertTrue("Send a message" in texts)
    }

    @Test
    fun askTabOpensTheForm() {
        val home = ScreenRunner.launch(HomeActivity::class.java).get()
        home.findViewById<Button>(R.id.askMessage).performClick()

        assertEquals(SendMessageActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }

    @Test
    fun missingFieldsAndBadEmailKeepSendDisabled() {
        // Replaces the first custom field with a copy marked required.
        server.customFields[0] = server.customFields[0] + ("required" to true)
        val activity = open()
        // "ann@" is not a valid address, so the email error must appear. The required custom
        // field, still empty, must also show its error, and send stays disabled.
        activity.fill(email = "ann@")

        assertEquals("Please use a valid email address", activity.input(R.id.messageEmail).error)
        assertEquals("Order number is required", activity.customField().error.toString())
        assertFalse(activity.send().isEnabled)

        // Fixing both fields must clear the email error and enable send.
        activity.input(R.id.messageEmail).setText("ann@example.com")
        activity.customField().setText("A-1")
        ScreenRunner.waitUntil { activity.send().isEnabled }
        assertNull(activity.input(R.id.messageEmail).error)
    }

    @Test
    fun fileAttachesAndTooLargeFileIsRefused() {
        val activity = open()
        activity.attach(File(context.cacheDir, "receipt.txt").apply { writeText("paid") })
        val attachments = activity.findViewById<LinearLayout>(R.id.messageAttachments)
        ScreenRunner.waitUntil { attachments.childCount == 1 }
        assertEquals("receipt.txt", (attachments.getChildAt(0) as TextView).text)

        // setLength gives a file of 10,000,001 bytes, one over 10,000,000, without writing
        // content; it must be refused with the notice, leaving one attachment.
        val large = File(context.cacheDir, "video.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(10_000_001) } }
        activity.attach(large)
        ScreenRunner.waitUntil { activity.notice().isShown }
        assertEquals("Attachments may be no larger than 10MB", activity.notice().text)
        assertEquals(1, attachments.childCount)
    }

    @Test
    fun sendingCreatesTheConversationAndShowsTheSentScreen() {
        val activity = open()
        activity.fill()
        activity.customField().setText("A-1")
        activity.attach(File(context.cacheDir, "receipt.txt").apply { writeText("paid") })
        ScreenRunner.waitUntil { activity.findViewById<LinearLayout>(R.id.messageAttachments).childCount == 1 }
        activity.send().performClick()
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.messageSent).isShown }

        val conversation = server.conversations.values.single()
        assertEquals("Refund", conversation["subject"])
        assertEquals("ann@example.com", conversation["email"])
        assertEquals("Please refund order A-1", (conversation["threads"] as List<Map<*, *>>).single()["body"])
        // The stored custom-field id is a Double, so 5 reads back as 5.0, and the value keeps the
        // typed text.
        assertEquals(listOf(mapOf("id" to 5.0, "value" to "A-1")), conversation["customFields"])
        // Each stored attachment is a pair whose second part is the file's bytes.
        assertEquals("paid", String(server.attachments.values.single().second))
        assertTrue("We're on it!" in ScreenRunner.texts(activity))
        // The new conversation must also be the only item on page 1 of the client's conversation
        // list.
        val listed = runBlocking { BeaconKoinModules.koin.get<ApiClient>().getConversations(1) }
        assertEquals(conversation["id"], listed.items.single().id)
    }

    @Test
    fun aDropdownFieldOffersItsOptionsAndSendsTheChosenOptionsId() {
        // Adds a second, required dropdown field, id 6, whose options have ids 1 and 5.
        server.customFields += mapOf("id" to 6, "required" to true, "type" to "dropdown", "name" to "Favorite Color",
            "options" to listOf(mapOf("id" to 1, "label" to "red"), mapOf("id" to 5, "label" to "blue")))
        val activity = open()
        activity.fill()
        val dropdown = activity.findViewById<LinearLayout>(R.id.messageCustomFields).getChildAt(1) as Spinner
        // Position 0 is a prompt, so the options start at 1; with only the prompt chosen the
        // required field keeps send disabled.
        assertEquals(listOf("Select an option", "red", "blue"), (0 until dropdown.count).map { dropdown.getItemAtPosition(it) })
        assertFalse(activity.send().isEnabled)

        // Position 2 is "blue", so its option id 5 must be sent as the string "5".
        dropdown.setSelection(2)
        ScreenRunner.waitUntil { activity.send().isEnabled }
        activity.send().performClick()
        ScreenRunner.waitUntil { activity.findViewById<View>(R.id.messageSent).isShown }
        assertEquals(listOf(mapOf("id" to 6.0, "value" to "5")), server.conversations.values.single()["customFields"])
    }

    @Test
    fun closingWithTextSavesADraftTheNextOpeningRestores() {
        val first = open()
        first.input(R.id.messageBody).setText("Half written")
        first.attach(File(context.cacheDir, "rim.jpg").apply { writeText("rim") })
        ScreenRunner.waitUntil { first.findViewById<LinearLayout>(R.id.messageAttachments).childCount == 1 }
        // Going back with text and an attachment must store a draft.
        @Suppress("DEPRECATION")
        first.onBackPressed()
        ScreenRunner.waitUntil { first.isFinishing }

        // The draft's file comes back, and goes up, under the picked name.
        val second = open()
        assertEquals("Half written", second.input(R.id.messageBody).text.toString())
        assertEquals("rim.jpg", (second.findViewById<LinearLayout>(R.id.messageAttachments).getChildAt(0) as TextView).text)
        // fill overwrites the restored body, while the restored attachment stays and is sent.
        second.fill()
        second.send().performClick()
        ScreenRunner.waitUntil { second.findViewById<View>(R.id.messageSent).isShown }
        // The first part of the stored pair is the upload name, which must be the name the file
        // was picked under.
        assertEquals("rim.jpg", server.attachments.values.single().first)
    }

    @Test
    fun serverFailureShowsTheErrorAndKeepsTheForm() {
        val activity = open()
        activity.fill()
        // With the server stopped the send must fail, show the no-network notice, keep the form,
        // and store nothing.
        server.stop()
        activity.send().performClick()
        ScreenRunner.waitUntil { activity.notice().isShown }

        assertEquals("No network connection", activity.notice().text)
        assertTrue(activity.findViewById<View>(R.id.messageForm).isShown)
        assertTrue(server.conversations.isEmpty())
    }
}
