/*
 * Implements SessionStore by delegating each property to a NullableLongProperty or LongProperty
 * over the given LorletroPreferenceStore. The three timestamps are nullable, while the second
 * totals, the maximum and the count default to 0L.
 */
package ai.lorletro.session

import ai.lorletro.core.session.preference.LorletroPreferenceStore
import delegates.LongProperty
import delegates.NullableLongProperty

class SessionStoreImpl(
    store: LorletroPreferenceStore,
) : SessionStore {
    override var currentSessionStartTimestamp: Long? by NullableLongProperty(store)
    override var currentSessionForegroundTimestamp: Long? by NullableLongProperty(store)
    override var currentSessionBackgroundTimestamp: Long? by NullableLongProperty(store)
    override var currentSessionSumSec: Long by LongProperty(store, 0L)
    override var sessionSumSec: Long by LongProperty(store, 0L)
    override var sessionMaxSec: Long by LongProperty(store, 0L)
    override var sessionCount: Long by LongProperty(store, 0L)
}
