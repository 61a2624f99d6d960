/*
 * Seeds two conversations through ConversationsFixture and shows the conversations list once both
 * rows are loaded. It then opens conversation c1 and shows it once the agent reply is on screen.
 * The server is stopped in finally, so it stops even when a wait fails.
 */
package examples

import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsFixture
import com.melvinia.beacon.ui.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The previous-conversations list, then one conversation, against the stub server; run by name (README). */
@RunWith(RobolectricTestRunner::class)
class ConversationsScreenExample {
    @Test
    fun run() {
        val fixture = ConversationsFixture().apply {
            // c1 has an unviewed agent reply from 5 minutes ago and a customer message from 90
            // minutes ago. c2 has one message from 60 × 24 = 1440 minutes, one day, ago.
            conversation("c1", "Late parcel", thread("t2", "It left the depot today.", 5, agent = true, viewed = false), thread("t1", "My parcel is late.", 90))
            conversation("c2", "Refund", thread("t3", "Can I get a refund?", 60 * 24))
        }
        try {
            val list = ScreenRunner.launch(ConversationsActivity::class.java).get()
            ScreenRunner.waitUntil { list.findViewById<RecyclerView>(R.id.conversationsList).adapter!!.itemCount == 2 }
            ScreenRunner.show(list, "conversations")
            // Opens the single conversation through ConversationActivity.intent, using the
            // fixture's application and id c1.
            val one = ScreenRunner.launch(ConversationActivity::class.java, ConversationActivity.intent(fixture.app, "c1")).get()
            ScreenRunner.waitUntil { "It left the depot today." in ScreenRunner.texts(one) }
            ScreenRunner.show(one, "conversation")
        } finally {
            fixture.server.stop()
        }
    }
}
