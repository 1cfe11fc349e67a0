package preference

import storage.PreferenceStore

/**
 * Keeps the mark in [store], which lives under the app's no-backup files.
 */
class PreferencesBackupImpl(private val store: PreferenceStore) : PreferencesBackup {
    override fun isMarked(): Boolean = store.getBoolean(MARK, false)

    override fun mark() {
        store.putBoolean(MARK, true)
    }

    companion object {
        private const val MARK = "installed"
    }
}
