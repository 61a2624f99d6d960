/*
 * Defines the closed set of chat screen events as a sealed hierarchy, so a `when` over ChatAction
 * can be exhaustive without an else branch. Events with no input are singleton objects. Events
 * that carry input, such as text, a file Uri or an item id, are data classes, so equal payloads
 * compare equal.
 */
package app.chat2

import android.net.Uri
import app.chat.model.ChatMediaUi
import com.melvinia.beacon.internal.data.local.db.ChatEventDao
import app.chat.state.ChatState

sealed class ChatAction {
    object OnDestroy : ChatAction()
    object OnBackPressed : ChatAction()
    object OnResume : ChatAction()
    object OpenChat : ChatAction()
    object StartChat : ChatAction()
    object ClearChat : ChatAction()
    object SelectAttachment : ChatAction()
    object OnChatTyping : ChatAction()
    object UserStoppedTyping : ChatAction()
    data class OnCreate(val chatEnded: Boolean) : ChatAction()
    data class SaveEmail(val email: String) : ChatAction()
    data class SendMessage(val message: String) : ChatAction()
    data class SendSelectedAttachment(val fileUri: Uri) : ChatAction()
    /**
     * Failed items are resent by their id string only, so the action points at an existing item
     * instead of carrying its content again.
     */
    data class ResendFailedAttachment(val id: String) : ChatAction()
    data class OpenAttachment(val attachment: ChatMediaUi) : ChatAction()
    data class ResendFailedMessage(val id: String) : ChatAction()
    data class ExitChatClick(val fromBack: Boolean) : ChatAction()
    data class ChatStateUpdateReceived(val update: ChatState.ChatStateUpdate) : ChatAction()
    data class ChatEventsReceived(val events: List<ChatEventDao.EventFull>) : ChatAction()

}
