/*
 * Turns `lorletro.adImpression` events into per-ad-type session data in the shared SessionState:
 * latest eCPM value and currency, an impression count, and last-seen timestamps both overall and
 * within the current session. Each map is keyed by the event's adType string, and events without
 * attributes or adType are dropped. onSessionStart clears only the in-session timestamps, while
 * the foreground and background hooks do nothing.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asDouble
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent
import maps.MapMerger

/** Records `lorletro.adImpression` into the session's ad snapshots, bucketed by `adType`. */
internal class AdImpressionHandler : EventRecorder, CounterWriter {

    /**
     * SessionState is obtained through the Injector.lazy delegate rather than passed in.
     */
    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun onForeground(timestamp: Long) {
    }

    override fun recordEvent(event: TrackedEvent) {
        if (event.name != "lorletro.adImpression") return

        val attrs = event.attributes ?: return
        val adType = attrs["adType"]?.asString() ?: return

        // value and currency are optional and independent; a missing or non-convertible one leaves
        // its map untouched.
        attrs["value"]?.asDouble()?.let {
            store.lastEcpmValues = MapMerger.merge(store.lastEcpmValues, mapOf(adType to it))
        }

        attrs["currency"]?.asString()?.let {
            store.lastEcpmCurrencies = MapMerger.merge(store.lastEcpmCurrencies, mapOf(adType to it))
        }

        // An adType seen for the first time starts from 0, so it counts as 1; with {"banner": 2},
        // a banner impression stores 3.
        val currentCount = store.eventIaaCounts?.get(adType) ?: 0L
        store.eventIaaCounts = MapMerger.merge(store.eventIaaCounts, mapOf(adType to currentCount + 1))
        store.lastEventIaaTimestamps = MapMerger.merge(store.lastEventIaaTimestamps, mapOf(adType to event.timestamp))
        // The counts and overall timestamps survive onSessionStart; only this map is reset there.
        store.inSessionLastEventIaaTimestamps = MapMerger.merge(store.inSessionLastEventIaaTimestamps, mapOf(adType to event.timestamp))
    }

    override fun onBackground(timestamp: Long) {
    }

    /**
     * The timestamp is ignored; only inSessionLastEventIaaTimestamps is cleared.
     */
    override fun onSessionStart(timestamp: Long) {
        store.inSessionLastEventIaaTimestamps = null
    }
}
