package session

import lifecyclemodel.LifecycleTrackingType

/**
 * Decides the tracking type of each lifecycle state from the time it was seen.
 */
interface BackupPolicy {
    fun onLaunched(timestamp: Long): LifecycleTrackingType

    fun onForeground(timestamp: Long): LifecycleTrackingType

    fun onBackground(timestamp: Long): LifecycleTrackingType

    fun onStopped(timestamp: Long): LifecycleTrackingType
}
