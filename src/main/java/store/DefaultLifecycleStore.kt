package store

import delegates.NullableLongProperty
import platform.AppContextProvider
import storage.PreferenceStore

/**
 * Keeps the lifecycle times in the module's preference store. The install is marked with the
 * package's first install time, so data brought into a new installation counts as not installed.
 */
class DefaultLifecycleStore(
    preferenceStore: PreferenceStore,
    private val appContextProvider: AppContextProvider,
) : LifecycleStore {
    override var lastBackgroundTimestamp: Long? by NullableLongProperty(preferenceStore)
    private var installedPackageTime: Long? by NullableLongProperty(preferenceStore)

    override fun isInstalled(): Boolean = installedPackageTime == appContextProvider.firstInstallTime

    override fun markInstalled() {
        installedPackageTime = appContextProvider.firstInstallTime
    }
}
