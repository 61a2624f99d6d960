/*
 * Robolectric tests for the previous-conversations screen. Each test builds a
 * ConversationsFixture, which starts the server, saves the beacon id and optionally an email, and
 * starts Koin. It then launches ConversationsActivity through ScreenRunner and polls with
 * waitUntil until the adapter count or the visible text reaches the expected state. The fixture is
 * kept in a field so tearDown can stop its server after every test, including the one that builds
 * it directly. Conversations are usually seeded before launch. In the email-gate test they are
 * seeded after launch but before an email is submitted, and they are still expected to appear.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.ui.R
import examples.ScreenRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConversationsActivityTest {

    /**
     * Null until a test creates a fixture; tearDown uses safe calls, so a test that fails before
     * that point does not throw a second time in teardown.
     */
    private var fixture: ConversationsFixture? = null

    @After
    fun tearDown() {
        fixture?.server?.stop()
    }

    /**
     * With the default email the fixture saves EMAIL, so the list loads at once; passing null
     * saves no email, and the test then finds the email input on screen.
     */
    private fun launch(email: String? = ConversationsFixture.EMAIL): ConversationsActivity {
        fixture = ConversationsFixture(email)
        return ScreenRunner.launch(ConversationsActivity::class.java).get()
    }

    private fun ConversationsActivity.list() = findViewById<RecyclerView>(R.id.conversationsList)

    @Test
    fun listShowsConversationsAndScrollingToTheEndLoadsTheSecondPage() {
        // Twelve conversations for the default email plus one for another address: ten rows are
        // expected on the first page and twelve after the second, so the other address's
        // conversation is never counted.
        fixture = ConversationsFixture().apply {
            (1..12).forEach { conversation("c$it", "Order $it", thread("t$it", "Where is order $it?", it.toLong())) }
            conversation("other", "Not mine", thread("t0", "Hidden", 1), email = "someone@example.com")
        }
        val screen = ScreenRunner.launch(ConversationsActivity::class.java).get()
        ScreenRunner.waitUntil { screen.list().adapter!!.itemCount == 10 }
        assertTrue("Order 12" in ScreenRunner.texts(screen))

        // Position 9 is the last of the ten loaded rows; reaching it should fetch the remaining
        // two, giving 10 + 2 = 12.
        screen.list().scrollToPosition(9)
        ScreenRunner.waitUntil { screen.list().adapter!!.itemCount == 12 }
    }

    @Test
    fun noConversationsShowsTheEmptyState() {
        val screen = launch()
        // Waits for the empty-state text, then confirms the adapter itself holds no rows.
        ScreenRunner.waitUntil { "No previous messages found" in ScreenRunner.texts(screen) }
        assertEquals(0, screen.list().adapter!!.itemCount)
    }

    @Test
    fun emailGateRefusesABlankEmailAndLoadsTheListOfTheOneEntered() {
        val screen = launch(email = null)
        // fixture is non-null here because launch has just assigned it.
        fixture!!.conversation("c1", "Refund", fixture!!.thread("t1", "Refund please", 3))
        val input = screen.findViewById<EditText>(R.id.emailInput)
        // Submitting with the field still empty must set an error on the input.
        screen.findViewById<Button>(R.id.emailSubmit).performClick()
        ScreenRunner.waitUntil { input.error != null }

        // Once a valid address is entered, the Refund conversation, filed under that same address,
        // must appear.
        input.setText(ConversationsFixture.EMAIL)
        screen.findViewById<Button>(R.id.emailSubmit).performClick()
        ScreenRunner.waitUntil { "Refund" in ScreenRunner.texts(screen) }
    }
}
