/*
 * Tracks stage progress per stageType in SessionState: the current finished stage, the running
 * maximum, a total, per-type event counts, latest result attributes and timestamps overall and
 * within the session. `lorletro.finishStage` events update all of these, while putWithTag and
 * putString edit the current and total maps by section name ("finishStage" or
 * "totalFinishedStage"). reset and remove clear only the current and total maps, and
 * onSessionStart clears only the in-session timestamps. Maximums, counts and overall timestamps
 * are never cleared here. contains, put and the foreground and background hooks do nothing.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asLong
import ai.lorletro.convert.asMap
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent
import maps.MapMerger

/** Records `lorletro.finishStage` into the session's stage snapshots, bucketed by `stageType`. */
internal class StageHandler : EventRecorder, CounterStore, CounterWriter {

    /**
     * SessionState is obtained through the Injector.lazy delegate rather than passed in.
     */
    private val store: SessionState by Injector.lazy(SessionState::class.java)

    /**
     * maxFinishedStages, counts and timestamps are kept on purpose.
     */
    override fun reset() {
        store.currentFinishedStages = null
        store.currentTotalFinishedStages = null
    }

    override fun onForeground(timestamp: Long) {
    }

    override fun onBackground(timestamp: Long) {
    }

    /**
     * The timestamp is ignored; only inSessionLastEventFinishedStageTimestamps is cleared.
     */
    override fun onSessionStart(timestamp: Long) {
        store.inSessionLastEventFinishedStageTimestamps = null
    }

    override fun remove(name: String) {
        when (name) {
            "finishStage" -> store.currentFinishedStages = null
            "totalFinishedStage" -> store.currentTotalFinishedStages = null
        }
    }

    override fun contains(name: String) {
    }

    override fun put(name: String, value: Any?) {
    }

    // Removes [key] from the section's map; an empty result is stored as null.
    override fun putString(section: String, key: String) {
        when (section) {
            "finishStage" -> {
                val stages = store.currentFinishedStages?.asMap() ?: return
                val filtered = stages.filter { it.key is String && it.value is Long && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as Long }

                // Example: {"main": 4, "bonus": 2} with key "main" stores {"bonus": 2}; an empty
                // result becomes null.
                store.currentFinishedStages = filtered.ifEmpty { null }
            }

            "totalFinishedStage" -> {
                val stages = store.currentTotalFinishedStages?.asMap() ?: return
                val filtered = stages.filter { it.key is String && it.value is Long && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as Long }

                store.currentTotalFinishedStages = filtered.ifEmpty { null }
            }
        }
    }

    // Merges [key] and [value] into the section's map; a finished stage also raises the maximum stage.
    override fun putWithTag(section: String, key: String, value: Any?) {
        when (section) {
            "finishStage" -> {
                // Non-convertible values are ignored, leaving both the current map and the max
                // untouched.
                val longValue = value.asLong() ?: return
                store.currentFinishedStages = MapMerger.merge(store.currentFinishedStages, mapOf(key to longValue))

                val existingMax = store.maxFinishedStages?.get(key)
                // Without an earlier max, the new value is taken as the max. With {"main": 7},
                // storing 4 sets current main=4 and keeps max at 7, while 9 raises it to 9.
                val newMax = maxOf(existingMax ?: longValue, longValue)
                store.maxFinishedStages = MapMerger.merge(store.maxFinishedStages, mapOf(key to newMax))
            }

            "totalFinishedStage" -> {
                // The total is merged as given, with no maximum kept for it.
                val longValue = value.asLong() ?: return
                store.currentTotalFinishedStages = MapMerger.merge(
                    store.currentTotalFinishedStages,
                    mapOf(key to longValue),
                )
            }
        }
    }

    override fun recordEvent(event: TrackedEvent) {
        if (event.name != "lorletro.finishStage") return

        val attrs = event.attributes ?: return
        // stageType is the only required attribute; stage, stageResult and totalFinishedStage are
        // each optional.
        val stageType = attrs["stageType"]?.asString() ?: return

        // Same current-and-max update as putWithTag's "finishStage" branch, keyed by stageType.
        attrs["stage"]?.asLong()?.let { stage ->
            store.currentFinishedStages = MapMerger.merge(store.currentFinishedStages, mapOf(stageType to stage))

            val existingMax = store.maxFinishedStages?.get(stageType)
            val newMax = maxOf(existingMax ?: stage, stage)
            store.maxFinishedStages = MapMerger.merge(store.maxFinishedStages, mapOf(stageType to newMax))
        }

        attrs["stageResult"]?.asString()?.let {
            // Built only from this event's two values, never from the stored map, so it replaces
            // earlier attributes for every stage type. If stageResult is missing, the previous
            // value stays.
            store.lastEventFinishedStageAttributes = MapMerger.merge(
                mapOf("stageType" to stageType),
                mapOf("stageResult" to it),
            )
        }

        // Timestamps and the count below update even when stage is missing or cannot be converted.
        store.lastEventFinishedStageTimestamps = MapMerger.merge(store.lastEventFinishedStageTimestamps, mapOf(stageType to event.timestamp))
        store.inSessionLastEventFinishedStageTimestamps = MapMerger.merge(store.inSessionLastEventFinishedStageTimestamps, mapOf(stageType to event.timestamp))

        // The first event for a stageType starts from 0 and stores 1.
        val currentCount = store.eventFinishedStageCounts?.get(stageType) ?: 0L
        store.eventFinishedStageCounts = MapMerger.merge(store.eventFinishedStageCounts, mapOf(stageType to currentCount + 1))

        attrs["totalFinishedStage"]?.asLong()?.let {
            store.currentTotalFinishedStages = MapMerger.merge(store.currentTotalFinishedStages, mapOf(stageType to it))
        }
    }
}
