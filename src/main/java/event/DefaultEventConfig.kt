package event

import logging.Logger
import util.TimeFormatter

/**
 * Sends up to [maxChunkSize] events at once; each failure in a row halves the chunk, down to one
 * event, and the next chunk that goes out brings it back.
 */
class DefaultEventConfig(private val maxChunkSize: Int = 50) : EventConfig {
    @Volatile
    private var failures = 0

    override fun chunkSize(): Int = maxOf(maxChunkSize shr minOf(failures, 31), 1)

    override fun recordSendTime(sendDelay: Long) {
        failures = 0
        Logger.debug("Event packets are sent in: second={${TimeFormatter.format(sendDelay)}}")
    }

    override fun onSendFailure() {
        failures++
    }
}
