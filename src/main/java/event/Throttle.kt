package event

/**
 * Keeps the external user id that goes into every event body.
 */
interface Throttle {
    fun setExternalUserId(externalUserId: String?)

    fun externalUserId(): String?

    /**
     * Forgets the external user id.
     */
    fun reset()
}
