package preference

/**
 * Clears the event module's stored data.
 */
interface PreferencesReset {
    fun reset()
}
