package time

/**
 * A moment on the device clock, in milliseconds since the epoch.
 */
data class Timestamp(val epochMillis: Long) {

    /** The moment [seconds] seconds earlier. */
    fun minus(seconds: Long): Timestamp = Timestamp(epochMillis - seconds * 1000)

    fun isAfter(other: Timestamp): Boolean = epochMillis > other.epochMillis

    companion object {
        fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}
