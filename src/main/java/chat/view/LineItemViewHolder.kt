/*
 * Shows a line-item chat event as plain text: bind copies the body into one text view without the
 * linkifying that customer messages get.
 */
package chat.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.chat.model.ChatEventUi
import com.melvinia.beacon.ui.R

internal class LineItemViewHolder(val containerView: View) : BaseChatViewHolder<ChatEventUi>(containerView) {

    private val chatItemLineItemText: AppCompatTextView
        get() = containerView.findViewById(R.id.chatItemLineItemText)

    fun bind(event: ChatEventUi) {
        chatItemLineItemText.text = event.body
    }
}
