package session

/**
 * The time in milliseconds after which an app left in the background starts a new session.
 */
interface SessionTimeoutProvider {
    val sessionTimeoutMillis: Long
}
