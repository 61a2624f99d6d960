/*
 * Counts chat media events whose status is RECEIVED or SENT and that did not come from unfurling.
 * It reports Reached when the count is 20 or more, otherwise Below.
 */
package app.chat.usecase

import app.chat.model.BaseChatEventUi
import app.chat.model.ChatMediaUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus

/**
 * Checks whether the number of received or sent messages reaches the threshold.
 */
class MessageThresholdUseCase {

    fun evaluate(chatEvents: List<BaseChatEventUi>): ThresholdResult {
        val messageCount = countMessages(chatEvents)
        return if (messageCount >= MESSAGE_COUNT_THRESHOLD) {
            ThresholdResult.Reached
        } else {
            ThresholdResult.Below
        }
    }

    /**
     * Events of other types are ignored. For example, 19 sent messages plus 3 unfurled ones count
     * as 19, which gives Below.
     */
    private fun countMessages(chatEvents: List<BaseChatEventUi>): Int {
        return chatEvents
            .filterIsInstance<ChatMediaUi>()
            .count { message ->
                val isValidMessage = message.status == ChatEventStatus.RECEIVED ||
                    message.status == ChatEventStatus.SENT
                isValidMessage && !message.isFromUnfurling
            }
    }

    sealed class ThresholdResult {
        object Below : ThresholdResult()
        object Reached : ThresholdResult()
    }

    companion object {
        /**
         * The comparison is inclusive, so exactly 20 counted messages reach the threshold.
         */
        private const val MESSAGE_COUNT_THRESHOLD = 20
    }
}
