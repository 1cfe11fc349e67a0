/*
 * Turns "lorletro.startStage" events and named stage updates into per-stage-type maps held in the
 * injected SessionState: current and highest stage numbers, last start timestamps, an in-session
 * copy of those timestamps, and start counts. recordEvent writes all of these, and putWithTag
 * writes only the current and highest stage maps. putString, remove and reset clear entries from
 * the current map. Session start drops only the in-session timestamps, and the other lifecycle and
 * write hooks do nothing.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asLong
import ai.lorletro.convert.asMap
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent
import maps.MapMerger

/**
 * Keeps the stage maps of [SessionState] up to date for stage events and stage groups.
 */
internal class StageTracker : EventRecorder, CounterStore, CounterWriter {

    private val storeLazy: Lazy<SessionState> = Injector.inject(SessionState::class.java)
    private val store: SessionState get() = storeLazy.value

    override fun recordEvent(event: TrackedEvent) {
        // Only "lorletro.startStage" changes state; any other event name leaves the store
        // untouched.
        when (event.name) {
            "lorletro.startStage" -> {
                // A missing attributes map, a missing stageType, or a stageType that does not
                // convert to a String ends handling with no state change.
                val param = event.attributes ?: return
                val rawStageType = param["stageType"] ?: return
                val stageType: String = rawStageType.asString() ?: return
                // A missing or unconvertible stage skips only the current and highest stage maps
                // below; the stage type, timestamps and count are still written.
                val rStage: Long? = param["stage"]?.asLong()
                // activeStages
                if (rStage != null) {
                    val innerMap: Map<String, Long> = mapOf(stageType to rStage)
                    val updatedActive: Map<String, Long> =
                        MapMerger.merge(this.store.currentStartedStages, innerMap)
                    store.currentStartedStages = updatedActive
                    val maxMap: Map<String, Long>? = store.maxStartedStages
                    val prevStage: Long? = maxMap?.get(stageType)
                    // Keeps the highest stage seen per type: a stored 5 and a new 3 give maxOf(5,
                    // 3) = 5, and with no stored value the new stage is used as is.
                    val newStage: Long = if (prevStage == null) rStage else maxOf(prevStage, rStage)
                    // maxRecordedStages
                    val maxRecordedStages: Map<String, Long> =
                        MapMerger.merge(store.maxStartedStages, mapOf(stageType to newStage))
                    store.maxStartedStages = maxRecordedStages
                }
                // currentStageType
                store.lastEventStartedStageAttributes = mapOf("stageType" to stageType)
                // stageTimestamps
                val updatedStageTimestamps: Map<String, Long> =
                    MapMerger.merge(store.lastEventStartedStageTimestamps, mapOf(stageType to event.timestamp))
                // Both timestamp maps get the same time. onSessionStart clears only the pending one.
                store.lastEventStartedStageTimestamps = updatedStageTimestamps
                // pendingStageTimestamps
                val updatedStages: Map<String, Long> =
                    MapMerger.merge(store.inSessionLastEventStartedStageTimestamps, mapOf(stageType to event.timestamp))
                store.inSessionLastEventStartedStageTimestamps = updatedStages
                // stageOccurrenceCounts
                val oldCount: Long = store.eventStartedStageCounts?.get(stageType) ?: 0L
                // The first start of a type finds no count and stores 1; each later start adds
                // one.
                val newCount: Long = oldCount + 1
                val updatedCounts: Map<String, Long> =
                    MapMerger.merge(store.eventStartedStageCounts, mapOf(stageType to newCount))
                store.eventStartedStageCounts = updatedCounts
            }

            else -> return
        }
    }

    override fun onSessionStart(timestamp: Long) {
        // The timestamp is ignored. Only the pending timestamps are dropped.
        store.inSessionLastEventStartedStageTimestamps = null
    }

    override fun onForeground(timestamp: Long) {
        // no-op
    }

    override fun onBackground(timestamp: Long) {
        // no-op
    }

    /**
     * Only the name "startStage" clears the whole current stage map; highest stages, timestamps
     * and counts stay.
     */
    override fun remove(name: String) {
        when (name) {
            "startStage" -> {
                store.currentStartedStages = null
            }
        }
    }

    /**
     * Clears only the current stage map, the same effect as remove("startStage").
     */
    override fun reset() {
        store.currentStartedStages = null
    }

    override fun contains(name: String) {
        // no-op
    }

    override fun put(name: String, value: Any?) {
        // no-op
    }

    /**
     * Removes the entry named by key from the current stage map rather than storing anything, and
     * sets the map to null once it becomes empty; a null current map is left unchanged.
     */
    override fun putString(name: String, key: String) {
        when (name) {
            "startStage" -> {
                val payload: Map<String, Long>? = store.currentStartedStages
                // keep only String keys with Long values
                val map: Map<String, Long>? = payload?.asMap()
                    ?.filter { it.key is String && it.value is Long }
                    ?.mapKeys { it.key as String }
                    ?.mapValues { it.value as Long }
                if (map != null) {
                    val updated: Map<String, Long> = map.filterKeys { it != key }
                    store.currentStartedStages = if (updated.isEmpty()) null else updated
                }
            }
        }
    }

    override fun putWithTag(name: String, key: String, value: Any?) {
        when (name) {
            "startStage" -> {
                // A value that is null or fails to convert to Long ends the call with nothing
                // written.
                val convertedValue: Long = value?.asLong() ?: return
                val stageField: Map<String, Long> = mapOf(key to convertedValue)
                val updated: Map<String, Long> =
                    MapMerger.merge(store.currentStartedStages, stageField)
                store.currentStartedStages = updated
                val maxRecorded: Map<String, Long>? = store.maxStartedStages
                val currentMax: Long? = maxRecorded?.get(key)
                // Same rule as recordEvent: with a stored highest of 8 and a value of 2, the
                // highest stays 8.
                val newMax: Long = if (currentMax == null) convertedValue else maxOf(currentMax, convertedValue)
                val updateMax: Map<String, Long> =
                    MapMerger.merge(store.maxStartedStages, mapOf(key to newMax))
                store.maxStartedStages = updateMax
            }
        }
    }
}
