/*
 * Suspending unit of work, separate from java.lang.Runnable despite the shared name.
 */
package app.queue

interface Runnable {
  suspend fun run()
}
