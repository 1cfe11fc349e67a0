package co.ab180.core.event.network.body

import model.EventSource

/**
 * One event as it is queued and sent; the parser writes each field under its name.
 */
class EventBody(
    val uuid: String,
    val category: String,
    val deviceUUID: String,
    val externalUserID: String?,
    val eventTimestamp: Long,
    val source: EventSource,
    val eventData: EventData?,
)

/**
 * The user's event, if any, and the extra values sent with the event.
 */
class EventData(
    val goalData: GoalData?,
    val data: Map<String, Any?>?,
)

/**
 * The user's event: its name as the category, its attributes and metadata.
 */
class GoalData(
    val category: String,
    val attributes: Map<String, Any?>?,
    val metadata: Map<String, Any?>?,
)
