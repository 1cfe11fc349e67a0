/*
 * Implements LogSink by forwarding each call to a DataStore, always using the single "user"
 * section, so the external user ID, plain attributes and nested attributes all live in one
 * section. The store comes from the Injector and is resolved lazily on first use, not at
 * construction. clear() removes the whole section.
 */
package ai.lorletro.event

import ai.lorletro.convert.asString
import ai.lorletro.session.DataStore
import di.Injector

class UserIdentity : LogSink {
    private val storeLazy: Lazy<DataStore> =
        Injector.inject(DataStore::class.java)

    private val store: DataStore
        get() = storeLazy.value

    override fun getExternalUserId(): String? {
        // Returns null when the key is absent; otherwise the stored value is converted with
        // asString.
        return store.getValue(USER_CATEGORY, "externalUserID")?.asString()
    }

    override fun removeAttribute(key: String) {
        store.removeValue(USER_CATEGORY, key)
    }

    override fun setAttribute(key: String, value: Any?) {
        store.putValue(USER_CATEGORY, key, value)
    }

    override fun removeNestedAttribute(key: String, nestedKey: String) {
        store.removeNestedValue(USER_CATEGORY, key, nestedKey)
    }

    override fun setNestedAttribute(
        key: String,
        nestedKey: String,
        value: Any?
    ) {
        store.putNestedValue(USER_CATEGORY, key, nestedKey, value)
    }

    override fun clear() {
        store.clearSection(USER_CATEGORY)
    }

    companion object {
        const val USER_CATEGORY = "user"
    }
}
