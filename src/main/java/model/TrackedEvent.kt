package model

/**
 * The user's named event: what `trackEvent` is given. The pipeline's [Event] carries it, and the
 * statistics handlers read it.
 *
 * @param name       the event's name.
 * @param attributes the event's attributes, if any.
 * @param metadata   the values sent along with the attributes, if any.
 * @param timestamp  when the event happened, in epoch milliseconds.
 */
data class TrackedEvent @JvmOverloads constructor(
    val name: String,
    val attributes: Map<String, Any?>?,
    val metadata: Map<String, Any?>?,
    val timestamp: Long = System.currentTimeMillis(),
)
