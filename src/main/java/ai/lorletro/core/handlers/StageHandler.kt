package ai.lorletro.core.handlers

import ai.lorletro.convert.asLong
import ai.lorletro.convert.asMap
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import event.Event
import maps.MapMerger

/** Records `lorletro.finishStage` into the session's stage snapshots, bucketed by `stageType`. */
internal class StageHandler : EventRecorder, CounterStore, CounterWriter {

    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun reset() {
        store.stageFinished = null
        store.totalFinishedStage = null
    }

    override fun setCount(count: Long) {
    }

    override fun addCount(count: Long) {
    }

    /**
     * The count is ignored; only stageEndedAt is cleared.
     */
    override fun flushCount(count: Long) {
        store.stageEndedAt = null
    }

    override fun remove(name: String) {
        when (name) {
            "finishStage" -> store.stageFinished = null
            "totalFinishedStage" -> store.totalFinishedStage = null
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
                val stages = store.stageFinished?.asMap() ?: return
                // Values that are not Long are dropped along with the removed key.
                val filtered = stages.filter { it.key is String && it.value is Long && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as Long }

                store.stageFinished = filtered.ifEmpty { null }
            }

            "totalFinishedStage" -> {
                val stages = store.totalFinishedStage?.asMap() ?: return
                val filtered = stages.filter { it.key is String && it.value is Long && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as Long }

                store.totalFinishedStage = filtered.ifEmpty { null }
            }
        }
    }

    // Merges [key] and [value] into the section's map; a finished stage also raises the maximum stage.
    override fun putWithTag(section: String, key: String, value: Any?) {
        when (section) {
            "finishStage" -> {
                val longValue = value.asLong() ?: return
                store.stageFinished = MapMerger.merge(store.stageFinished, mapOf(key to longValue))

                // maxStage only rises and is not cleared by reset or remove. For example, with a
                // stored max of 5 and a value of 3, the max stays 5.
                val existingMax = store.maxStage?.get(key)
                val newMax = maxOf(existingMax ?: longValue, longValue)
                store.maxStage = MapMerger.merge(store.maxStage, mapOf(key to newMax))
            }

            "totalFinishedStage" -> {
                val longValue = value.asLong() ?: return
                store.totalFinishedStage = MapMerger.merge(
                    store.totalFinishedStage,
                    mapOf(key to longValue),
                )
            }
        }
    }

    override fun recordEvent(event: Event) {
        if (event.name != "lorletro.finishStage") return

        val attrs = event.attributes ?: return
        val stageType = attrs["stageType"]?.asString() ?: return

        // "stage" is optional. Without it, stageFinished and maxStage are unchanged, but the
        // timestamps and count below are still updated.
        attrs["stage"]?.asLong()?.let { stage ->
            store.stageFinished = MapMerger.merge(store.stageFinished, mapOf(stageType to stage))

            val existingMax = store.maxStage?.get(stageType)
            val newMax = maxOf(existingMax ?: stage, stage)
            store.maxStage = MapMerger.merge(store.maxStage, mapOf(stageType to newMax))
        }

        attrs["stageResult"]?.asString()?.let {
            // Built from two fresh maps, so it holds only this event's result, for example
            // {"stageType":"boss","stageResult":"win"}.
            store.lastStageResult = MapMerger.merge(
                mapOf("stageType" to stageType),
                mapOf("stageResult" to it),
            )
        }

        // Both the start and end maps take the finish event's timestamp for this stageType.
        store.stageStartedAt = MapMerger.merge(store.stageStartedAt, mapOf(stageType to event.timestamp))
        store.stageEndedAt = MapMerger.merge(store.stageEndedAt, mapOf(stageType to event.timestamp))

        // Counts per stageType start from 0, so the first event stores 1 and the second stores 2.
        val currentCount = store.stageCount?.get(stageType) ?: 0L
        store.stageCount = MapMerger.merge(store.stageCount, mapOf(stageType to currentCount + 1))

        attrs["totalFinishedStage"]?.asLong()?.let {
            store.totalFinishedStage = MapMerger.merge(store.totalFinishedStage, mapOf(stageType to it))
        }
    }
}
