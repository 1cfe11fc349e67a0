package ai.lorletro.core.handlers

import ai.lorletro.convert.asDouble
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import event.Event
import maps.MapMerger

/** Records `lorletro.adImpression` into the session's ad snapshots, bucketed by `adType`. */
internal class AdImpressionHandler : EventRecorder, CounterWriter {

    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun setCount(count: Long) {
    }

    override fun recordEvent(event: Event) {
        if (event.name != "lorletro.adImpression") return

        val attrs = event.attributes ?: return
        // adType keys every map below; without it the event records nothing.
        val adType = attrs["adType"]?.asString() ?: return

        // Value and currency are optional; the count and timestamps are updated even when they are
        // absent.
        attrs["value"]?.asDouble()?.let {
            store.adRevenue = MapMerger.merge(store.adRevenue, mapOf(adType to it))
        }

        attrs["currency"]?.asString()?.let {
            store.adCurrency = MapMerger.merge(store.adCurrency, mapOf(adType to it))
        }

        // The first impression of an adType stores 1, and each later impression adds one.
        val currentCount = store.adCount?.get(adType) ?: 0L
        store.adCount = MapMerger.merge(store.adCount, mapOf(adType to currentCount + 1))
        store.adFirstSeenAt = MapMerger.merge(store.adFirstSeenAt, mapOf(adType to event.timestamp))
        store.adLastSeenAt = MapMerger.merge(store.adLastSeenAt, mapOf(adType to event.timestamp))
    }

    override fun addCount(count: Long) {
    }

    /**
     * The count is ignored; only adLastSeenAt is cleared.
     */
    override fun flushCount(count: Long) {
        store.adLastSeenAt = null
    }
}
