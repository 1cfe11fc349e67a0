/*
 * Keeps context attributes in the data store's "context" section, so every read, write, removal
 * and clear acts on that one section.
 */
package ai.lorletro.event

import ai.lorletro.convert.asMap
import ai.lorletro.session.DataStore
import di.Injector

internal class ContextAttributeProvider : AttributeListener {

    private val dataStoreManager: DataStore by Injector.inject(DataStore::class.java)

    // Keeps only entries with a String key and a non-null value.
    override fun getAttributes(): Map<String, Any>? {
        // Reads the single entry stored under "attribute" and converts it to a map; if that entry
        // is missing, the result is null rather than an empty map.
        return dataStoreManager.getValue(contextScope, "attribute")
            ?.asMap()
            ?.filterKeys { it is String }
            ?.mapKeys { it.key as String }
            ?.filterValues { it != null }
            ?.mapValues { it.value as Any }
    }

    override fun setAttribute(key: String, value: Any?) = dataStoreManager.putValue(contextScope, key, value)

    override fun removeAttribute(key: String) = dataStoreManager.removeValue(contextScope, key)

    override fun removeNestedAttribute(key: String, nestedKey: String) {
        dataStoreManager.removeNestedValue(contextScope, key, nestedKey)
    }

    override fun setNestedAttribute(path: String, key: String, value: Any?) =
        dataStoreManager.putNestedValue(contextScope, path, key, value)

    override fun clear() {
        dataStoreManager.clearSection(contextScope)
    }

    companion object {
        /**
         * The section name used in every data store call here.
         */
        const val contextScope = "context"
    }
}
