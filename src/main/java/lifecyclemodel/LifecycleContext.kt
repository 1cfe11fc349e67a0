package lifecyclemodel

/**
 * A state of the app and the time in milliseconds at which it was seen.
 */
data class LifecycleContext(
    val state: LifecycleState,
    val timestamp: Long,
)
