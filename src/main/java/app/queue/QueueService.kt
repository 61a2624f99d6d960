/*
 * Contract for a queue of background tasks, with helpers for device, event, metric and identifier
 * work, each returning a handle to the queued task.
 */
package app.queue

import fo.TaskGroup
import fo.TaskHandle
import io.customer.sdk.data.model.EventType
import io.customer.sdk.data.request.Device
import io.customer.sdk.data.request.MetricEvent

interface QueueService {
    fun addRegisterDeviceTask(
        identifiedProfileId: String,
        device: Device,
    ): TaskHandle

    fun addTrackEventTask(
        identifiedProfileId: String,
        name: String,
        eventType: EventType,
        attributes: Map<String, Any?>,
    ): TaskHandle

    fun addTrackMetricTask(
        deliveryId: String,
        event: MetricEvent,
        metadata: Map<String, String>,
    ): TaskHandle

    fun addMetricTask(
        deliveryId: String,
        deviceToken: String,
        event: MetricEvent,
    ): TaskHandle

    /**
     * oldIdentifier is nullable, so a change may be queued without a previous identifier.
     */
    fun addChangeIdentifierTask(
        newIdentifier: String,
        oldIdentifier: String?,
        attributes: Map<String, Any?>,
    ): TaskHandle

    fun stop()

    /**
     * Generic entry point that takes any enum as the task type; both group parameters default to
     * null, so callers may omit them.
     */
    fun <TaskType : Enum<*>, TaskData : Any?> addTask(
        type: TaskType,
        data: TaskData,
        groupStart: TaskGroup? = null,
        blockingGroups: List<TaskGroup>? = null,
    ): TaskHandle

    fun clearQueue()

    fun addDeleteDeviceTask(
        identifiedProfileId: String,
        deviceToken: String,
    ): TaskHandle
}
