package backup

import android.content.Context
import di.Injector
import preference.PreferencesBackup

/**
 * Resets when the app's data came back from a backup without the module's: the app's shared
 * preferences, which the system backs up, say the module ran before, while the module's own mark,
 * kept out of the backup, is missing. Both are marked after each check.
 */
class DefaultBackupPolicy : BackupPolicy {
    private val context: Context by Injector.inject(Context::class.java)
    private val backup: PreferencesBackup by Injector.inject(PreferencesBackup::class.java)

    override fun shouldReset(): Boolean {
        val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        val restored = preferences.getBoolean(INSTALLED, false) && !backup.isMarked()
        preferences.edit().putBoolean(INSTALLED, true).apply()
        backup.mark()
        return restored
    }

    companion object {
        private const val PREFERENCES_NAME = "lorletro-event"
        private const val INSTALLED = "installed"
    }
}
