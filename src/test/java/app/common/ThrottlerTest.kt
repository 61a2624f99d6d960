/*
 * Expects Throttler to run a block at most once per 200 ms: an immediate second call is dropped,
 * and a call after 250 ms runs.
 */
package app.common

import org.junit.Assert.assertEquals
import org.junit.Test

class ThrottlerTest {

    @Test
    fun runsOncePerInterval() {
        val throttler = Throttler(minIntervalInMillis = 200)
        var runs = 0
        throttler.runIfIntervalElapsed { runs++ }
        throttler.runIfIntervalElapsed { runs++ }
        assertEquals(1, runs)
        Thread.sleep(250)
        throttler.runIfIntervalElapsed { runs++ }
        assertEquals(2, runs)
    }
}
