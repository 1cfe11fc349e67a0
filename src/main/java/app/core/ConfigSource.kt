package app.core

/**
 * The event queue's limits and the send interval.
 */
interface ConfigSource {
    /**
     * Takes the settings handed to `Logger.events` last.
     */
    fun refresh()

    fun sendIntervalMillis(): Long

    fun eventCountLimit(): Int

    /**
     * The limit in kibibytes.
     */
    fun eventSizeLimit(): Long
}
