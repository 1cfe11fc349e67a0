/*
 * Delegates keep a property's value in a PreferenceStore under the property's name, so renaming a
 * property moves its key. Map delegates store the map as given; on each read, a converter turns
 * the stored entries into typed values.
 */
package delegates

import ai.lorletro.convert.toDoubleMap
import ai.lorletro.convert.toLongMap
import ai.lorletro.convert.toStringMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import storage.PreferenceStore

/**
 * Property delegates over a [PreferenceStore], each value stored under the property's name. A
 * nullable property set to null removes its key.
 */
class LongProperty(private val store: PreferenceStore, private val defaultValue: Long) : ReadWriteProperty<Any?, Long> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long = store.getLong(property.name, defaultValue)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) = store.putLong(property.name, value)
}

class NullableLongProperty(private val store: PreferenceStore) : ReadWriteProperty<Any?, Long?> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long? = store.getLong(property.name)

    /**
     * Null removes the key instead of storing a value, so the next read gets whatever the store
     * returns for a missing key.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long?) =
        if (value == null) store.remove(property.name) else store.putLong(property.name, value)
}

open class MapProperty<V>(
    private val store: PreferenceStore,
    private val convert: (Map<*, *>) -> Map<String, V>,
) : ReadWriteProperty<Any?, Map<String, V>?> {
    /**
     * A missing map reads as null without calling convert.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Map<String, V>? =
        store.getMap(property.name)?.let(convert)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Map<String, V>?) =
        if (value == null) store.remove(property.name) else store.putMap(property.name, value)
}

/**
 * These subclasses only choose the converter applied to the stored map on each read.
 */
class LongMapProperty(store: PreferenceStore) : MapProperty<Long>(store, { it.toLongMap() })

class StringMapProperty(store: PreferenceStore) : MapProperty<String>(store, { it.toStringMap() })

class DoubleMapProperty(store: PreferenceStore) : MapProperty<Double>(store, { it.toDoubleMap() })
