/*
 * reset empties the three injected data sources one after another; if an earlier clear throws, the
 * later sources are left as they were.
 */
package preference

import datasource.ConfigDataSource
import datasource.PreferencesDataSource
import datasource.StoreDataSource

/**
 * Clears the module's preferences, configuration and event queue.
 */
class PreferencesResetImpl(
    private val preferences: PreferencesDataSource,
    private val config: ConfigDataSource,
    private val store: StoreDataSource,
) : PreferencesReset {
    override fun reset() {
        preferences.clearAll()
        config.clearAll()
        store.clear()
    }
}
