package app.core

import java.io.Closeable
import logging.Logger

/**
 * Reads the settings that SdkInitializer hands to `Logger.events`; they are taken on first use and
 * again on each [refresh].
 */
class DefaultConfig : ConfigSource, Closeable {
    @Volatile
    private var settings: EventSettings? = null

    private fun settings(): EventSettings =
        settings ?: checkNotNull(Logger.events.retention) { "The event settings are not set" }.also { settings = it }

    override fun refresh() {
        settings = Logger.events.retention
    }

    override fun sendIntervalMillis(): Long = settings().sendIntervalMillis

    override fun eventCountLimit(): Int = settings().eventCountLimit

    override fun eventSizeLimit(): Long = settings().eventSizeLimit

    /**
     * Forgets the settings taken; the next use takes them again.
     */
    override fun close() {
        settings = null
    }
}
