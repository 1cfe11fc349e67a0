package session

/**
 * The session timeout taken from the module's configuration.
 */
class ConfigProvider(override val sessionTimeoutMillis: Long) : SessionTimeoutProvider
