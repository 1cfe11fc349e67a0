package app.core

/**
 * The event queue: the events stored and not yet sent.
 */
interface StoreFactory {
    /**
     * The queued events, oldest first.
     */
    fun pendingEvents(): List<StoredEvent>

    fun save(id: String, type: String, timestamp: Long, body: String, sessionId: String?, extra: String?)

    fun remove(id: String)

    fun count(): Long

    /**
     * The length of all queued bodies together, in characters.
     */
    fun totalSize(): Long
}

/**
 * A queued event: its id, its type's category, when it happened and its JSON body.
 */
class StoredEvent(
    private val id: String,
    private val type: String,
    private val timestamp: Long,
    private val body: String,
) {
    fun id(): String = id

    fun type(): String = type

    fun timestamp(): Long = timestamp

    fun body(): String = body
}
