package lifecyclemodel

/**
 * What a lifecycle state means for tracking, as the backup policy decides it from the stored
 * session times.
 */
enum class LifecycleTrackingType {
    INSTALL,
    OPEN,
    REOPEN,
    FOREGROUND,
    FOREGROUND_WITH_SESSION_EXPIRED,
    BACKGROUND,
    STOP,
}
