package ai.lorletro.core.tracking.api

import ai.lorletro.common.LorletroInference

/**
 * What the public facade calls on the SDK's core.
 */
internal interface LorletroApi {
    fun stopTracking()

    fun flushEvents()

    fun clearUserData()

    fun setUserId(userId: String)

    fun setUserAttribute(key: String, value: Any?)

    fun clearContextAttribute(key: String, value: String)

    fun setEventAttribute(key: String, attribute: String, value: Any?)

    fun setPushToken(token: String)

    fun startTracking()

    fun trackEvent(eventName: String)

    fun trackCustomEvent(eventName: String, attributes: Map<String, Any?>?, values: Map<String, Any?>?)

    fun trackEventWithValue(eventName: String, value: Any?)

    fun trackEventWithAttribute(eventName: String, attribute: String)

    fun trackEventWithAttributes(eventName: String, attribute: String, value: Any?)

    fun matchInference(inference: LorletroInference): Boolean

    fun fetchDeviceUUID(callback: (String) -> Unit, fallback: ((Throwable) -> Unit)?): Boolean

    fun isTracking(): Boolean

    fun enable()

    fun disable()
}
