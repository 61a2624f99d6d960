/*
 * Implements ChatDatastore on a private SharedPreferences file, storing the chat id, token, state
 * and finished reason as strings under fixed keys. Setters write in the background with apply,
 * while clear commits synchronously. Enum values are stored by name and read back with valueOf.
 */
package app.chat.data

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty
import app.chat.state.ChatState.ChatEndType
import state.ChatStates.ChatState

internal class SharedPreferencesChatDatastore constructor(
    context: Context
) : ChatDatastore {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Defaults to IDLE when no state is stored; a stored name that matches no ChatState constant
     * makes valueOf throw IllegalArgumentException.
     */
    override val chatState: ChatState
        get() = ChatState.valueOf(
            prefs.getStringOrEmpty(KEY_CHAT_STATE, ChatState.IDLE.name)
        )

    override fun setFinishedReason(value: ChatEndType) {
        prefs.edit().putString(KEY_FINISHED_REASON, value.name).apply()
    }

    /**
     * Reads the persisted id on each call, so it reflects the latest value passed to the chatId
     * setter.
     */
    override fun isCurrentChat(aChatId: String): Boolean {
        return chatId == aChatId
    }

    override var chatId: String
        get() = prefs.getStringOrEmpty(KEY_CHAT_ID)
        set(value) = prefs.edit().putString(KEY_CHAT_ID, value).apply()

    override fun setChatState(aState: ChatState) {
        prefs.edit().putString(KEY_CHAT_STATE, aState.name).apply()
    }

    override fun getChatToken(): String {
        return prefs.getStringOrEmpty(KEY_CHAT_TOKEN)
    }

    override fun setChatToken(aChatToken: String) {
        prefs.edit().putString(KEY_CHAT_TOKEN, aChatToken).apply()
    }

    /**
     * Removes every key, including the id and token, so a later chatState read returns IDLE.
     */
    @SuppressLint("ApplySharedPref")
    override fun clear() {
        // Commit synchronously instead of applying in the background
        prefs.edit()
            .clear()
            .commit()
    }

    private companion object {
        const val PREFS_NAME = "com.melvinia.beacon.chat_prefs"

        const val KEY_CHAT_STATE = "com.melvinia.beacon.CHAT_STATE"
        const val KEY_CHAT_ID = "com.melvinia.beacon.CHAT_ID"
        const val KEY_CHAT_TOKEN = "com.melvinia.beacon.CHAT_TOKEN"
        const val KEY_FINISHED_REASON = "com.melvinia.beacon.FINISHED_REASON"
    }
}
