/*
 * Runs a block at most once per interval, and the first call always runs.
 */
package app.common

class Throttler(
    private val minIntervalInMillis: Long = 1_000,
) {
    private var lastRunTime: Long = 0

    fun runIfIntervalElapsed(code: () -> Unit) {
        val now = System.currentTimeMillis()
        // With a 1000 ms interval and a run at 5000, a call at 6000 is skipped and one at 6001
        // runs; skipped calls leave lastRunTime unchanged.
        if (lastRunTime == 0L || now - lastRunTime > minIntervalInMillis) {
            lastRunTime = now
            code()
        }
    }
}
