package pipeline

import model.Event
import model.EventSource
import model.EventType
import model.TrackedEvent

/**
 * The event pipeline: while started it takes events, queues them and, while not paused, sends the
 * queue to the event server.
 */
interface EventPipeline {
    fun start()

    fun stop()

    fun isEnabled(): Boolean

    fun pause()

    fun resume()

    /**
     * Queues [event] if the pipeline is started; otherwise the event is dropped.
     */
    fun track(event: Event)

    /**
     * Queues an event of [type] made by [source]; it happened when [trackedEvent] did, or now.
     */
    fun track(type: EventType, source: EventSource, trackedEvent: TrackedEvent?, data: Map<String, Any?>? = null) {
        track(Event(type, trackedEvent, trackedEvent?.timestamp ?: System.currentTimeMillis(), source, data))
    }
}
