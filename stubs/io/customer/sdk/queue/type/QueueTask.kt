// Stand-in for io.customer.sdk.queue.type.QueueTask of the io.customer.sdk messaging SDK (a task stored in the queue).
// The project's files only name this type (app.queue's contracts); they call none of its members.
package io.customer.sdk.queue.type

class QueueTask
