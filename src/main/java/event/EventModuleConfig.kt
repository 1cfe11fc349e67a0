package event

import app.core.CoreDeps
import app.core.EventSettings

/**
 * A class for configuring the event module.
 *
 * @param appKey                   the app's key; it names the module's stores and goes with
 *                                 every batch.
 * @param endpoint                 the URL the event batches are posted to.
 * @param clientVersion            the version of the client, sent with every batch.
 * @param autoStartTrackingEnabled whether tracking starts when the SDK is initialized or enabled.
 * @param eventCountLimit          the most events the queue holds.
 * @param eventSizeLimit           the most kibibytes the queued events take.
 * @param sendIntervalMillis       the least time between two sends, in milliseconds.
 *
 */
data class EventModuleConfig(
    val appKey: String,
    val endpoint: String,
    val clientVersion: String,
    val autoStartTrackingEnabled: Boolean,
    val eventCountLimit: Int,
    val eventSizeLimit: Long,
    val sendIntervalMillis: Long,
) : CoreDeps {
    fun isAutoStartTrackingEnabled(): Boolean = autoStartTrackingEnabled

    /**
     * Whether tracking starts when the SDK is enabled again: the same setting as at initialization.
     */
    fun isEnabled(): Boolean = autoStartTrackingEnabled

    fun toSettings(): EventSettings = EventSettings(eventCountLimit, eventSizeLimit, sendIntervalMillis)

    override fun appKey(): String = appKey

    override fun endpoint(): String = endpoint

    override fun clientVersion(): String = clientVersion

    /**
     * Every value is given at construction, so nothing is left to prepare.
     */
    override fun init() {
    }
}
