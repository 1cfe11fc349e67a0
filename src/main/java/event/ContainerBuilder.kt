package event

import app.core.StoredEvent
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the batch that is posted to the event server.
 */
object ContainerBuilder {
    /**
     * The batch holding the bodies of [events], in order, under "events".
     */
    fun build(events: List<StoredEvent>): JSONObject =
        JSONObject().put("events", JSONArray().apply { events.forEach { put(JSONObject(it.body())) } })
}
