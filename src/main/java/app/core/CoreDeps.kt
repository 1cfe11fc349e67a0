package app.core

/**
 * What the event module needs from its configuration.
 */
interface CoreDeps {
    /**
     * The app's key: it names the module's stores and goes with every batch.
     */
    fun appKey(): String

    /**
     * The URL the event batches are posted to.
     */
    fun endpoint(): String

    /**
     * The version of the client that sends the batches.
     */
    fun clientVersion(): String

    /**
     * Prepares the values above; [CoreModule.initialize] calls it before building the module.
     */
    fun init()
}
