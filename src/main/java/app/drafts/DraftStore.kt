/*
 * Persists per-conversation draft text in a private SharedPreferences file, with the whole map
 * stored as JSON under one key. Every public call reloads and decodes the full map. Saves and
 * deletes then re-encode the whole map and write it back with apply, so writes are asynchronous
 * and the last write wins.
 */
package app.drafts

import android.content.Context
import android.content.SharedPreferences
import com.melvinia.beacon.internal.data.extensions.getStringOrEmpty
import app.attributes.JsonCodec
import parser.JsonParser

class DraftStore(context: Context, private val parser: JsonParser) {
    private val preferences: SharedPreferences =
            context.getSharedPreferences("com.melvinia.beacon.prefs.draft", Context.MODE_PRIVATE)

    // Drafts are kept as one JSON object mapping conversation ids to draft text.
    private fun loadDrafts(): MutableMap<String, String> {
        val drafts = preferences.getStringOrEmpty(DRAFT_KEY)
        // A missing or blank stored value gives an empty map, and a decoded JSON null also falls
        // back to empty through the elvis.
        return if (drafts.isBlank()) {
            mutableMapOf()
        } else {
            (JsonCodec.adapter(Map::class.java, String::class.java, String::class.java)
                    .fromJson(drafts) as Map<String, String>?)?.toMutableMap() ?: mutableMapOf()
        }
    }

    private fun saveDrafts(value: Map<String, String>) {
        preferences.edit()
                .putString(
                        DRAFT_KEY,
                        JsonCodec.adapter(Map::class.java, String::class.java, String::class.java).toJson(value)
                )
                .apply()
    }

    fun getDraft(conversationId: String): String {
        // An unknown id returns an empty string, so hasDraft treats a saved empty draft the same
        // as no draft.
        return loadDrafts()[conversationId] ?: ""
    }

    fun saveDraft(conversationId: String, draft: String) {
        val drafts = loadDrafts()

        // Saving to an existing id overwrites its earlier draft.
        drafts[conversationId] = draft

        saveDrafts(drafts)
    }

    fun hasDraft(conversationId: String): Boolean {
        return getDraft(conversationId).isNotEmpty()
    }

    fun deleteDraft(conversationId: String) {
        val drafts = loadDrafts()

        drafts.remove(conversationId)

        saveDrafts(drafts)
    }

    companion object {
        private const val DRAFT_KEY = "com.melvinia.beacon.prefs.draft"
    }
}
