/*
 * Turns an ordered list of stored events into UI items, giving the mapper each event together with
 * its neighbours.
 */
package app.chat.model

import app.chat.data.ChatMapper

import com.melvinia.beacon.internal.data.local.db.ChatEventDao

fun List<ChatEventDao.EventFull>.mapEvents(mapper: ChatMapper): List<BaseChatEventUi> {
    return if (isEmpty()) {
        emptyList()
    } else {
        val chatEvents = mutableListOf<BaseChatEventUi>()

        // getOrNull yields null at both ends, so with three events the first gets prev null and
        // the last gets next null; each call may add several items, appended in order.
        forEachIndexed { index, event ->
            val eventBefore = getOrNull(index - 1)
            val eventNext = getOrNull(index + 1)

            chatEvents.addAll(
                mapper.buildChatItems(
                    prev = eventBefore,
                    next = eventNext,
                    eventFull = event
                )
            )
        }

        chatEvents
    }
}
