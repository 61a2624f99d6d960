package lifecycle

import logging.AppLogger

/**
 * The SDK's running instance and the services it offers, among them the settings' error reporter
 * that bad input from the host (e.g. a push missing a required field) is reported to.
 */
class Beacon private constructor() {

    val services = Services()

    class Services {
        val settings = Settings()
    }

    class Settings {
        /** Logs by default; a host may send the reports elsewhere. */
        var errorReporter: ErrorReporter = ErrorReporter { message -> AppLogger.error(message) }
    }

    fun interface ErrorReporter {
        fun report(message: String)
    }

    companion object {
        val instance: Beacon by lazy { Beacon() }
    }
}
