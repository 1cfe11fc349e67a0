package event

import android.os.SystemClock
import model.Event

/**
 * Stores the pipeline's events in the queue and sends the queue to the event server.
 */
interface Session {
    /**
     * Syncs the clock to [elapsedTime], the milliseconds since boot, and returns the synced time.
     */
    fun syncAndGetTime(elapsedTime: Long = SystemClock.elapsedRealtime()): Long

    /**
     * Sends the queued events in chunks, removing each chunk once it is sent.
     */
    suspend fun flush()

    /**
     * Queues [event] unless the queue's limits refuse it, and returns its id.
     */
    suspend fun storeEvent(event: Event): String
}
