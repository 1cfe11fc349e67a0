package store

/**
 * The lifecycle times kept across launches of the app.
 */
interface LifecycleStore {
    /**
     * The time the app last went to the background or stopped, or null when it never has.
     */
    var lastBackgroundTimestamp: Long?

    fun isInstalled(): Boolean

    fun markInstalled()
}
