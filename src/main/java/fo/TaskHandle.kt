package fo

/**
 * What adding a task gives back: whether it was queued, and how many tasks the queue then holds.
 */
data class TaskHandle(val success: Boolean, val queueSize: Int)
