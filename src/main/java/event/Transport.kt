package event

import co.ab180.core.event.network.body.EventBody
import model.Event

/**
 * Turns a pipeline event into the body that is queued and sent.
 */
interface Transport {
    fun convert(event: Event): EventBody
}
