/*
 * Executes one queued task in a coroutine and reports its result as an Outcome.
 */
package app.queue

import io.customer.sdk.queue.type.QueueTask
import qo.Outcome

interface TaskRunner {
    suspend fun run(task: QueueTask): Outcome<Unit>
}
