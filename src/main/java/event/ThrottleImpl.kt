/*
 * Holds the external user id in a volatile field, so a value set on one thread is seen by readers
 * on others.
 */
package event

class ThrottleImpl : Throttle {
    @Volatile
    private var externalUserId: String? = null

    override fun setExternalUserId(externalUserId: String?) {
        this.externalUserId = externalUserId
    }

    override fun externalUserId(): String? = externalUserId

    override fun reset() {
        externalUserId = null
    }
}
