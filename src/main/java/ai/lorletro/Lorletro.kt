package ai.lorletro

import ai.lorletro.common.LorletroError
import ai.lorletro.common.LorletroInference
import ai.lorletro.common.BiConsumer
import ai.lorletro.common.Consumer
import ai.lorletro.core.LorletroImpl
import ai.lorletro.core.SdkInitializer
import ai.lorletro.adapt.adaptBiConsumer
import ai.lorletro.adapt.adaptConsumer
import android.app.Application
import java.io.IOException
import logging.Logger

/**
 * Public entry point: every method logs its call at debug level and then forwards to one shared
 * core. The public name does not always match the core action, so check each method's target
 * before changing it.
 */
object Lorletro {

    /**
     * Created once, when the object is first accessed. JVM class initialization makes this one
     * instance shared by every caller and thread.
     */
    private val core = LorletroImpl(SdkInitializer())

    @JvmStatic
    fun clearContext() {
        Logger.debug.log("{clearContext} is called")
        // The no-argument clearContext clears user data on the core.
        core.clearUserData()
    }

    @JvmStatic
    fun clearUser() {
        Logger.debug.log("{clearUser} is called")
        // The no-argument clearUser only flushes events.
        core.flushEvents()
    }

    @JvmStatic
    @JvmOverloads
    fun fetchDeviceUUID(
        callback: Consumer<String>,
        fallback: Consumer<Throwable>? = null
    ): Boolean {
        Logger.debug.log("{fetchDeviceUUID} is called")
        // A null fallback is passed on as null rather than wrapped, so the core receives no error
        // consumer.
        return core.fetchDeviceUUID(
            adaptConsumer(callback),
            fallback?.let { adaptConsumer(it) }
        )
    }

    @JvmStatic
    fun requestInference(inference: LorletroInference): Boolean {
        Logger.debug.log("{requestInference} is called: {$inference}")
        return core.matchInference(inference)
    }

    @JvmStatic
    fun setContext(token: String) {
        Logger.debug.log("{setContext} is called: {$token}")
        core.setPushToken(token)
    }

    @JvmStatic
    fun setUser(key: String, value: Double) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    @JvmOverloads
    fun trackEvent(
        eventId: String,
        attributes: Map<String, Any>? = null,
        extraAttributes: Map<String, Any>? = null,
    ) {
        Logger.debug.log("{trackEvent} is called: {$eventId} {$attributes} {$extraAttributes}")
        core.trackCustomEvent(eventId, attributes, extraAttributes)
    }

    /**
     * This overload sets the user id from its argument.
     */
    @JvmStatic
    fun clearContext(id: String) {
        Logger.debug.log("{clearContext} is called: {$id}")
        core.setUserId(id)
    }

    /**
     * This overload tracks the event named by eventId.
     */
    @JvmStatic
    fun clearUser(eventId: String) {
        Logger.debug.log("{clearUser} is called: {$eventId}")
        core.trackEvent(eventId)
    }

    @JvmStatic
    @JvmOverloads
    fun requestInference(
        featureName: String,
        contextInfo: Map<String, Any>? = null,
        successCallback: BiConsumer<String, Map<String, Any>>,
        errorCallback: Consumer<LorletroError>
    ): Boolean {
        Logger.debug.log("{requestInference} is called: {$featureName} {$contextInfo}")
        // Routes through the single-argument overload, so both paths log and reach matchInference.
        return requestInference(
            LorletroInference(
                name = featureName,
                parameters = contextInfo,
                onSuccess = adaptBiConsumer(successCallback) as (String?, Map<String, Any?>?) -> Unit,
                onFailure = adaptConsumer(errorCallback)
            )
        )
    }

    /**
     * Two-argument setContext overloads record an event value through trackEventWithValue.
     * Two-argument setUser overloads of the same shape set user attributes instead.
     */
    @JvmStatic
    fun setContext(key: String, value: Double) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Float) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Clears one attribute for the given event.
     */
    @JvmStatic
    fun clearContext(eventId: String, key: String) {
        Logger.debug.log("{clearContext} is called: {$eventId} {$key}")
        core.clearContextAttribute(eventId, key)
    }

    /**
     * Tracks an event with an attribute key.
     */
    @JvmStatic
    fun clearUser(eventId: String, key: String) {
        Logger.debug.log("{clearUser} is called: {$eventId} {$key}")
        core.trackEventWithAttribute(eventId, key)
    }

    @JvmStatic
    fun setContext(key: String, value: Float) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Int) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Int) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Long) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Long) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: String) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: String) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    /**
     * Three-argument setUser overloads track an event with an attribute through
     * trackEventWithAttributes. The matching setContext overloads call setEventAttribute.
     */
    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Double) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Double) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Float) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Float) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Int) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Int) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Long) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Long) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: String) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: String) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Boolean) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.trackEventWithAttributes(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Boolean) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setEventAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Boolean) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Boolean) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.trackEventWithValue(key, value)
    }

    /**
     * Java callers must catch or declare IOException here; Kotlin callers are not forced to.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun disableSDK() {
        Logger.debug.log("{disableSDK} is called")
        core.disable()
    }

    @JvmStatic
    fun enableSDK() {
        Logger.debug.log("{enableSDK} is called")
        core.enable()
    }

    @JvmStatic
    fun initializeSDK(application: Application, option: LorletroOption) {
        Logger.debug.log("{initializeSDK} is called")
        core.initialize(application, option)
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        Logger.debug.log("{isSDKEnabled} is called")
        return core.isEnabled()
    }

    @JvmStatic
    fun isTrackingEnabled(): Boolean {
        Logger.debug.log("{isTrackingEnabled} is called")
        return core.isTracking()
    }

    @JvmStatic
    fun startTracking() {
        Logger.debug.log("{startTracking} is called")
        core.startTracking()
    }

    @JvmStatic
    fun stopTracking() {
        Logger.debug.log("{stopTracking} is called")
        core.stopTracking()
    }
}
