package model

/**
 * An event the user tracks by name, with its attributes and metadata, as the statistics handlers
 * read it.
 */
class TrackedEvent(
    val name: String,
    val attributes: Map<String, Any?>?,
    val metadata: Map<String, Any?>?,
    val timestamp: Long = System.currentTimeMillis(),
)
