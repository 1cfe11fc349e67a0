package model

/**
 * What the pipeline stores and sends: an event of [type] that happened at [timestamp].
 *
 * @param type         the kind of event.
 * @param trackedEvent the user's event, for events the user tracked.
 * @param timestamp    when the event happened, in epoch milliseconds.
 * @param source       who made the event.
 * @param data         extra values sent with the event, such as the install event's options.
 */
class Event @JvmOverloads constructor(
    private val type: EventType,
    val trackedEvent: TrackedEvent? = null,
    private val timestamp: Long,
    val source: EventSource = EventSource.SDK,
    val data: Map<String, Any?>? = null,
) {
    fun type(): EventType = type

    fun timestamp(): Long = timestamp
}
