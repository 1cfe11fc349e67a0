/*
 * Counts in-app purchases from `lorletro.ecommerce.order.completed` events in SessionState and
 * stamps their time overall and within the session. Only orders whose inAppPurchased converts to
 * true are counted. onSessionStart clears the in-session timestamp, and the foreground and
 * background hooks do nothing.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asBoolean
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent

/** Tracks completed e-commerce orders when `inAppPurchased` is true. */
internal class PurchaseHandler : EventRecorder, CounterWriter {

    /**
     * SessionState is obtained through the Injector.lazy delegate rather than passed in.
     */
    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun onForeground(timestamp: Long) {
    }

    override fun recordEvent(event: TrackedEvent) {
        if (event.name != "lorletro.ecommerce.order.completed") return

        val attrs = event.attributes ?: return
        val inAppPurchased = attrs["inAppPurchased"]?.asBoolean()

        // A false, missing or non-convertible flag all fail this comparison, so those orders are
        // not counted.
        if (inAppPurchased == true) {
            store.eventIapCount += 1
            store.lastEventIapTimestamp = event.timestamp
            store.inSessionLastEventIapTimestamp = event.timestamp
        }
    }

    override fun onBackground(timestamp: Long) {
    }

    /**
     * The timestamp is ignored; only inSessionLastEventIapTimestamp is cleared.
     */
    override fun onSessionStart(timestamp: Long) {
        store.inSessionLastEventIapTimestamp = null
    }
}
