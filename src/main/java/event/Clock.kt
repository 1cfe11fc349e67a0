package event

/**
 * The event module's clock: the server-synced time, event ids, and the device UUID.
 */
interface Clock {
    fun sync(elapsedTime: Long)

    fun now(): Long

    fun nextId(): String

    fun deviceId(): String
}
