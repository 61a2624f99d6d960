/*
 * Compares the server's message event count with the count of remote message events stored
 * locally, and runs a full refresh only when the server has more. For example, API 5 and DB 3
 * refreshes, while API 3 and DB 5, or an API count of 0, does not.
 */
package chat.realtime.usecase

import app.chat.data.ChatEventRepository
import app.chat.usecase.RefreshEventsUseCase
import logging.AppLogger
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiThrowable

internal class MessageCountCheckerUseCase(
    private val chatApiClient: ChatApiClient,
    private val eventsRepository: ChatEventRepository,
    private val refreshEventsUseCase: RefreshEventsUseCase,
) {

    @Throws(ChatApiThrowable::class)
    suspend fun checkMessageCount() {
        val countApi = chatApiClient.getMessageEventCount()
        val countDb = eventsRepository.countRemoteMessageEvents()

        if (countApi > 0 && countApi > countDb) {
            AppLogger.i("Event refreshing as CountAPI: $countApi is more than CountDB: $countDb")
            refreshEventsUseCase.refresh()
        } else {
            AppLogger.i("Event refresh not needed. CountAPI: $countApi CountDB: $countDb")
        }
    }
}
