package event

/**
 * How many events go in one send, adjusted as the sends go.
 */
interface EventConfig {
    fun chunkSize(): Int

    /**
     * A chunk went out (or was refused for good); [sendDelay] is how long it took, in milliseconds.
     */
    fun recordSendTime(sendDelay: Long)

    fun onSendFailure()
}
