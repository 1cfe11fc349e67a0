package preference

/**
 * The module's mark, kept out of the app's backup, that it has run on this install.
 */
interface PreferencesBackup {
    fun isMarked(): Boolean

    fun mark()
}
