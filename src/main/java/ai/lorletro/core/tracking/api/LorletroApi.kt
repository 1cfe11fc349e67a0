/*
 * Declares the calls the public facade forwards to the SDK core: tracking on and off, enable and
 * disable, user and context attributes with one-key and two-key overloads, custom events,
 * inference requests and the device UUID lookup.
 */
package ai.lorletro.core.tracking.api

import ai.lorletro.common.LorletroInference

/**
 * What the public facade calls on the SDK's core.
 */
internal interface LorletroApi {
    fun stopTracking()

    fun clearUser()

    fun clearContext()

    fun clearContextAttribute(key: String)

    fun setUserAttribute(key: String, value: Any?)

    fun clearContextAttribute(key: String, nestedKey: String)

    fun setContextAttribute(key: String, nestedKey: String, value: Any?)

    fun setContextFlag(key: String)

    fun startTracking()

    fun clearUserAttribute(key: String)

    fun trackCustomEvent(eventName: String, attributes: Map<String, Any?>?, values: Map<String, Any?>?)

    fun setContextAttribute(key: String, value: Any?)

    fun clearUserAttribute(key: String, nestedKey: String)

    fun setUserAttribute(key: String, nestedKey: String, value: Any?)

    fun requestInference(inference: LorletroInference): Boolean

    /**
     * fallback is nullable, so a caller may pass only callback.
     */
    fun fetchDeviceUUID(callback: (String) -> Unit, fallback: ((Throwable) -> Unit)?): Boolean

    fun isTracking(): Boolean

    fun enable()

    fun disable()
}
