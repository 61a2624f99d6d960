/*
 * Chooses the next task from queue metadata, given the last failed task if there is one.
 */
package app.queue

import io.customer.sdk.queue.type.QueueTaskMetadata

interface TaskSelector {
    fun selectNextTask(
        queue: List<QueueTaskMetadata>,
        lastFailedTask: QueueTaskMetadata?,
    ): QueueTaskMetadata?

    fun reset()
}
