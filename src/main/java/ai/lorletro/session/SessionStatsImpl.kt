/*
 * Exposes session and event statistics as SessionState properties, each backed by a delegate over
 * the given LorletroPreferenceStore. Reads and writes go through the store, so the values persist
 * beyond this object. Counters use LongProperty with a default of 0. Timestamps and levels use
 * NullableLongProperty and stay null until set. Per-stage, ad and currency data are held as maps
 * of longs, doubles or strings.
 */
package ai.lorletro.session

import ai.lorletro.core.session.preference.LorletroPreferenceStore
import delegates.DoubleMapProperty
import delegates.LongMapProperty
import delegates.LongProperty
import delegates.NullableLongProperty
import delegates.StringMapProperty

internal class SessionStatsImpl(store: LorletroPreferenceStore) : SessionState {

    override var installTimestamp by NullableLongProperty(store)

    /**
     * Defaults to 0 rather than null, so callers can add to the count without a null check.
     */
    override var eventCount by LongProperty(store, 0L)
    override var lastEventTimestamp by NullableLongProperty(store)

    /**
     * Stage values are map delegates, and the keys in each map come from callers rather than this
     * class.
     */
    override var currentStartedStages by LongMapProperty(store)
    override var maxStartedStages by LongMapProperty(store)
    override var lastEventStartedStageAttributes by StringMapProperty(store)
    override var lastEventStartedStageTimestamps by LongMapProperty(store)
    override var inSessionLastEventStartedStageTimestamps by LongMapProperty(store)
    override var eventStartedStageCounts by LongMapProperty(store)

    override var currentFinishedStages by LongMapProperty(store)
    override var maxFinishedStages by LongMapProperty(store)
    override var lastEventFinishedStageAttributes by StringMapProperty(store)
    override var lastEventFinishedStageTimestamps by LongMapProperty(store)
    override var inSessionLastEventFinishedStageTimestamps by LongMapProperty(store)
    override var eventFinishedStageCounts by LongMapProperty(store)
    override var currentTotalFinishedStages by LongMapProperty(store)

    override var lastEcpmValues by DoubleMapProperty(store)
    override var lastEcpmCurrencies by StringMapProperty(store)
    override var eventIaaCounts by LongMapProperty(store)
    override var lastEventIaaTimestamps by LongMapProperty(store)
    override var inSessionLastEventIaaTimestamps by LongMapProperty(store)

    override var eventIapCount by LongProperty(store, 0L)
    override var lastEventIapTimestamp by NullableLongProperty(store)
    override var inSessionLastEventIapTimestamp by NullableLongProperty(store)

    override var currentHardCurrencies by StringMapProperty(store)
    override var currentSoftCurrencies by StringMapProperty(store)

    /**
     * Null here means no level has been recorded yet.
     */
    override var currentLevel by NullableLongProperty(store)
    override var maxLevel by NullableLongProperty(store)
    override var lastEventAchieveLevelTimestamp by NullableLongProperty(store)
}
