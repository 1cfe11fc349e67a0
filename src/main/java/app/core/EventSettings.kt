package app.core

/**
 * The event queue's limits and the send interval, as `EventModuleConfig.toSettings()` makes them
 * and `Logger.events` holds them.
 *
 * @param eventCountLimit    the most events the queue holds.
 * @param eventSizeLimit     the most kibibytes the queued events take.
 * @param sendIntervalMillis the least time between two sends, in milliseconds.
 */
data class EventSettings(
    val eventCountLimit: Int,
    val eventSizeLimit: Long,
    val sendIntervalMillis: Long,
)
