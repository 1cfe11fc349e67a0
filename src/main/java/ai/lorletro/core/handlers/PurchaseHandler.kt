package ai.lorletro.core.handlers

import ai.lorletro.convert.asBoolean
import ai.lorletro.session.SessionState
import di.Injector
import event.Event

/** Tracks completed e-commerce orders when `inAppPurchased` is true. */
internal class PurchaseHandler : EventRecorder, CounterWriter {

    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun setCount(count: Long) {
    }

    override fun recordEvent(event: Event) {
        if (event.name != "lorletro.ecommerce.order.completed") return

        val attrs = event.attributes ?: return
        val inAppPurchased = attrs["inAppPurchased"]?.asBoolean()

        // A missing, null or false flag records nothing.
        if (inAppPurchased == true) {
            store.purchaseCount += 1
            // Both timestamps are set to this event's time.
            store.firstPurchaseAt = event.timestamp
            store.lastPurchaseAt = event.timestamp
        }
    }

    override fun addCount(count: Long) {
    }

    /**
     * The count is ignored; only lastPurchaseAt is cleared.
     */
    override fun flushCount(count: Long) {
        store.lastPurchaseAt = null
    }
}
