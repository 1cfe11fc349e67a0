package lifecycle

/**
 * A class for configuring the [LifecycleModule].
 *
 * @param name               the namespace of the module's preference store.
 * @param sessionTimeoutMillis the configuration to define the lifetime interval for a session
 *                             in milliseconds
 *
 */
data class LifecycleModuleConfig(
    val name: String?,
    val sessionTimeoutMillis: Long,
)
