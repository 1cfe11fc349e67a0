/*
 * Builds the queued body from a pipeline event, taking the device UUID and the external user id at
 * the moment of conversion.
 */
package event

import co.ab180.core.event.network.body.EventBody
import co.ab180.core.event.network.body.EventData
import co.ab180.core.event.network.body.GoalData
import di.Injector
import java.util.UUID
import model.Event

/**
 * Each body gets a new uuid, the device UUID and the external user id of the moment.
 */
class TransportImpl : Transport {
    /**
     * Looked up in the current container on first use, so a container must exist before the first
     * convert.
     */
    private val clock: Clock by Injector.inject(Clock::class.java)
    private val throttle: Throttle by Injector.inject(Throttle::class.java)

    override fun convert(event: Event): EventBody {
        // Made only when the event has a tracked event, whose name becomes the category.
        val goalData = event.trackedEvent?.let { GoalData(it.name, it.attributes, it.metadata) }
        // eventData is null when there is neither a tracked event nor extra data.
        return EventBody(
            uuid = UUID.randomUUID().toString(),
            category = event.type().category(),
            deviceUUID = clock.deviceId(),
            externalUserID = throttle.externalUserId(),
            eventTimestamp = event.timestamp(),
            source = event.source,
            eventData = if (goalData != null || event.data != null) EventData(goalData, event.data) else null,
        )
    }
}
