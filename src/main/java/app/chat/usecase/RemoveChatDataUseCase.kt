/*
 * Wipes local chat data by resetting the database, then the datastore, then the attachment cache;
 * if one step throws, the later steps are skipped.
 */
package app.chat.usecase

import app.chat.data.ChatDatastore
import app.common.AttachmentHelper
import com.melvinia.beacon.internal.data.local.db.ChatDatabase

internal class RemoveChatDataUseCase(
    private val chatDatastore: ChatDatastore,
    private val chatDatabase: ChatDatabase,
    private val attachmentHelper: AttachmentHelper,
) {

    suspend fun clearChatData() {
        chatDatabase.reset()
        chatDatastore.clear()
        attachmentHelper.clearCache()
    }
}
