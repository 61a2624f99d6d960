// Stand-in for io.customer.sdk.queue.type.QueueTaskMetadata of the io.customer.sdk messaging SDK (the stored facts about a queued task).
// The project's files only name this type (app.queue's contracts); they call none of its members.
package io.customer.sdk.queue.type

class QueueTaskMetadata
