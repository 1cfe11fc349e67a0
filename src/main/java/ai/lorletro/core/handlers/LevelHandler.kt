/*
 * Tracks the player's current and highest level in SessionState, fed by put("level", …) and by
 * `lorletro.achieveLevel` events. Both paths set currentLevel and raise maxLevel, but only the
 * event records a timestamp. reset and remove("level") clear currentLevel alone, so maxLevel
 * survives them.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asLong
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent

/** Tracks player level via the `level` attribute in [put] or via `lorletro.achieveLevel` events. */
internal class LevelHandler : EventRecorder, CounterStore {

    /**
     * SessionState is obtained through the Injector.lazy delegate rather than passed in.
     */
    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun reset() {
        store.currentLevel = null
    }

    override fun remove(name: String) {
        if (name == "level") {
            store.currentLevel = null
        }
    }

    override fun contains(name: String) {
    }

    override fun put(name: String, value: Any?) {
        // The value is converted before the name check, so a non-convertible value returns early
        // for any name.
        val longValue = value.asLong() ?: return
        if (name == "level") {
            store.currentLevel = longValue
            // maxLevel only grows: with max 5, put 3 gives current 3 and max 5, and a null max
            // takes the new value.
            store.maxLevel = store.maxLevel?.let { maxOf(it, longValue) } ?: longValue
        }
    }

    override fun putString(section: String, key: String) {
    }

    override fun putWithTag(section: String, key: String, value: Any?) {
    }

    override fun recordEvent(event: TrackedEvent) {
        if (event.name != "lorletro.achieveLevel") return

        val attrs = event.attributes ?: return
        // Events without a level convertible to Long leave both level and timestamp unchanged.
        val level = attrs["level"]?.asLong() ?: return

        store.currentLevel = level
        store.maxLevel = store.maxLevel?.let { maxOf(it, level) } ?: level
        store.lastEventAchieveLevelTimestamp = event.timestamp
    }
}
