package fo

/**
 * A named group of queued tasks: a task that starts a group holds back the tasks that name it as
 * blocking until it has run.
 */
data class TaskGroup(val name: String)
