package session

import di.Injector
import lifecyclemodel.LifecycleTrackingType
import store.LifecycleStore

/**
 * The first launch ever is an install. Later launches and foregrounds are measured from the time
 * the app last left the foreground: past the session timeout they start a new session.
 */
class DefaultBackupPolicy : BackupPolicy {
    private val store: LifecycleStore by Injector.inject(LifecycleStore::class.java)
    private val timeoutProvider: SessionTimeoutProvider by Injector.inject(SessionTimeoutProvider::class.java)

    override fun onLaunched(timestamp: Long): LifecycleTrackingType {
        if (!store.isInstalled()) {
            store.markInstalled()
            return LifecycleTrackingType.INSTALL
        }
        return if (isSessionExpired(timestamp)) LifecycleTrackingType.OPEN else LifecycleTrackingType.REOPEN
    }

    override fun onForeground(timestamp: Long): LifecycleTrackingType {
        return if (isSessionExpired(timestamp)) {
            LifecycleTrackingType.FOREGROUND_WITH_SESSION_EXPIRED
        } else LifecycleTrackingType.FOREGROUND
    }

    override fun onBackground(timestamp: Long): LifecycleTrackingType {
        store.lastBackgroundTimestamp = timestamp
        return LifecycleTrackingType.BACKGROUND
    }

    override fun onStopped(timestamp: Long): LifecycleTrackingType {
        store.lastBackgroundTimestamp = timestamp
        return LifecycleTrackingType.STOP
    }

    /**
     * An app that never left the foreground has no session to continue.
     */
    private fun isSessionExpired(timestamp: Long): Boolean {
        val leftAt = store.lastBackgroundTimestamp ?: return true
        return timestamp - leftAt > timeoutProvider.sessionTimeoutMillis
    }
}
