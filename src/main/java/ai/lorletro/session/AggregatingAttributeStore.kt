/*
 * Keeps named sections of attributes as maps in a LorletroPreferenceStore, each section stored and
 * replaced as one whole map. Every write reads the current section, builds a changed copy and puts
 * the full map back, so two calls made at the same time can overwrite each other. Nested values
 * are maps held under a single key. putNestedValue checks the nested key's length and format, the
 * length of a string value and the nested map's size, and on failure logs the reason and returns
 * false.
 */
package ai.lorletro.session

import ai.lorletro.core.session.preference.LorletroPreferenceStore
import co.ab180.core.common.parser.f.MapJsonFactory
import logging.Logger
import maps.MapMerger

class AggregatingAttributeStore(private val storage: LorletroPreferenceStore) : DataStore {
    override fun getValue(section: String, key: String): Any? {
        return getSection(section)?.get(key)
    }

    override fun getInt(section: String, key: String): Int {
        // Counts entries of the map stored at key after asMap filtering, so {"a":1,"b":null} gives
        // 1; a missing or non-map value gives 0.
        return getValue(section, key).asMap()?.size ?: 0
    }

    override fun getCount(section: String): Int {
        return getSection(section)?.size ?: 0
    }

    override fun getNestedValue(section: String, key: String, nestedKey: String): Any? {
        return (getValue(section, key) as? Map<*, *>)?.get(nestedKey)
    }

    override fun clearSection(section: String) {
        if (getSection(section) != null) storage.remove(section)
    }

    override fun getSection(section: String): Map<String, Any?>? {
        return storage.getMap(section)
    }

    override fun removeValue(section: String, key: String) {
        getSection(section)?.toMutableMap()?.also {
            it.remove(key)
            storage.putMap(section, it)
        }
    }

    override fun removeNestedValue(section: String, key: String, nestedKey: String) {
        val sectionMap = getSection(section) ?: return

        // If nothing is left after dropping nestedKey, or the value was not a map, the key is set
        // to null instead of removed, so it stays in the section; a key that was absent is added
        // with null.
        val nestedValue = getValue(section, key).asMap()?.filterKeys { it != nestedKey }?.takeIf { it.isNotEmpty() }
        sectionMap.toMutableMap().also {
            it[key] = nestedValue
            storage.putMap(section, it)
        }
    }

    // Keeps only the entries with String keys and non-null values.
    private fun Any?.asMap(): Map<String, Any>? {
        val map = this as? Map<*, *> ?: return null
        return map.filterKeys { it is String }.filterValues { it != null }.mapKeys { it.key as String }
            .mapValues { it.value!! }
    }

    override fun putValue(section: String, key: String, value: Any?): Boolean {
        // Only strings longer than 1024 characters are rejected; values of other types are not
        // checked.
        if (value is String && value.length > MAX_VALUE_LENGTH) {
            logFailure(section, value.serialize(key, null), "Invalid value")
            return false
        }

        val sectionMap = getSection(section)
        val newSectionMap = MapMerger.merge(sectionMap, mapOf(key to value)) ?: emptyMap()
        storage.putMap(section, newSectionMap)
        return true
    }

    override fun putNestedValue(
        section: String,
        key: String,
        nestedKey: String,
        value: Any?
    ): Boolean {
        // The nested key must be at most 128 characters and start with a letter or underscore,
        // followed only by letters, digits or underscores: "level_2" passes, "2level" fails.
        if (nestedKey.length > MAX_KEY_LENGTH || !nestedKey.matches(Regex(KEY_PATTERN))) {
            logFailure(section, value.serialize(key, nestedKey), "Invalid key")
            return false
        }

        if (value is String && value.length > MAX_VALUE_LENGTH) {
            logFailure(section, value.serialize(key, nestedKey), "Invalid value")
            return false
        }

        val sectionMap = getSection(section)
        val nestedValue = getValue(section, key).asMap()
        val nestedValueMap = MapMerger.merge(nestedValue, mapOf(nestedKey to value)) ?: emptyMap()
        // The size is checked on the merged map, so 100 existing entries plus one new nested key
        // gives 101, and the write is refused before anything is saved.
        if (nestedValueMap.size > MAX_ITEM_COUNT) {
            logFailure(section, value.serialize(key, nestedKey), "Exceed maximum item count")
            return false
        }

        val newSectionMap = MapMerger.merge(sectionMap, mapOf(key to nestedValueMap)) ?: emptyMap()
        storage.putMap(section, newSectionMap)
        return true
    }


    /**
     * Builds the JSON text for failure logs with "name", plus "key" and "value" only when they are
     * non-null.
     */
    private fun Any?.serialize(name: String, key: String?): String {
        return MapJsonFactory.fromMap(
            mutableMapOf<String, Any?>(
                "name" to name
            ).apply {
                key?.let { this["key"] = it }
                this@serialize?.let { this["value"] = it }
            }
        ).toString()
    }

    private fun logFailure(section: String, message: String, reason: String) {
        Logger.shared.log(
            "Failed to aggregating $section: message={$message} reason={$reason}"
        )
    }

    companion object {
        const val MAX_KEY_LENGTH = 128
        const val MAX_VALUE_LENGTH = 1024
        const val KEY_PATTERN = "^[a-zA-Z_][a-zA-Z0-9_]*$"
        const val MAX_ITEM_COUNT = 100
    }
}
