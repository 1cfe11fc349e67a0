package backup

/**
 * Tells whether the event module's data must be reset.
 */
interface BackupPolicy {
    fun shouldReset(): Boolean
}
