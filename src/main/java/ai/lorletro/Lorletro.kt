/*
 * Gives apps one static facade over a single LorletroImpl. Callbacks arrive as the library's
 * Consumer and BiConsumer types and are converted by adaptConsumer and adaptBiConsumer before they
 * reach the core. Boolean results from the core are returned unchanged. Attribute setters exist
 * once per value type: two-argument forms set a whole attribute and three-argument forms set a
 * nested key, with matching clear methods. Every method is @JvmStatic, so Java callers need no
 * INSTANCE reference.
 */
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
 * core.
 */
object Lorletro {

    /**
     * Built once, with a fresh SdkInitializer, when the object is first accessed; Kotlin object
     * initialization runs under the JVM class-init lock, so concurrent first calls still share
     * this one instance and whatever state it keeps.
     */
    private val core = LorletroImpl(SdkInitializer())

    @JvmStatic
    fun clearContext() {
        // The log call comes before the forward, so the call is recorded even if the core throws.
        Logger.debug.log("{clearContext} is called")
        // This no-argument form calls core.clearContext(); the one- and two-string overloads below
        // call clearContextAttribute instead.
        core.clearContext()
    }

    @JvmStatic
    fun clearUser() {
        Logger.debug.log("{clearUser} is called")
        core.clearUser()
    }

    @JvmStatic
    @JvmOverloads
    fun fetchDeviceUUID(
        callback: Consumer<String>,
        fallback: Consumer<Throwable>? = null
    ): Boolean {
        Logger.debug.log("{fetchDeviceUUID} is called")
        // A null fallback is forwarded as null rather than wrapped by adaptConsumer, and the
        // core's Boolean is returned as is.
        return core.fetchDeviceUUID(
            adaptConsumer(callback),
            fallback?.let { adaptConsumer(it) }
        )
    }

    @JvmStatic
    fun requestInference(inference: LorletroInference): Boolean {
        Logger.debug.log("{requestInference} is called: {$inference}")
        return core.requestInference(inference)
    }

    /**
     * Sets the context attribute named by the argument to true.
     */
    @JvmStatic
    fun setContext(token: String) {
        // The token goes into the debug message, as do every key and value in the setters below.
        Logger.debug.log("{setContext} is called: {$token}")
        core.setContextFlag(token)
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
     * Removes the context attribute named by the argument.
     */
    @JvmStatic
    fun clearContext(id: String) {
        Logger.debug.log("{clearContext} is called: {$id}")
        core.clearContextAttribute(id)
    }

    /**
     * Removes the user attribute named by the argument.
     */
    @JvmStatic
    fun clearUser(eventId: String) {
        Logger.debug.log("{clearUser} is called: {$eventId}")
        core.clearUserAttribute(eventId)
    }

    @JvmStatic
    @JvmOverloads
    fun requestInference(
        featureName: String,
        contextInfo: Map<String, Any>? = null,
        successCallback: BiConsumer<String, Map<String, Any>>,
        errorCallback: Consumer<LorletroError>
    ): Boolean {
        // A call through this overload logs twice: this line with the feature name, then the
        // single-argument overload's line showing the built LorletroInference.
        Logger.debug.log("{requestInference} is called: {$featureName} {$contextInfo}")
        // Routes through the single-argument overload, so both paths log and reach the core.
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
     * Two-argument setContext overloads set a context attribute, and setUser overloads of the same
     * shape set a user attribute.
     */
    @JvmStatic
    fun setContext(key: String, value: Double) {
        // The value's static type fixes at compile time which setter runs: setContext("level", 3)
        // picks the Int form, 3L picks Long, 3.0 picks Double and 3.0f picks Float.
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Float) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Removes the nested key from the context attribute.
     */
    @JvmStatic
    fun clearContext(eventId: String, key: String) {
        Logger.debug.log("{clearContext} is called: {$eventId} {$key}")
        core.clearContextAttribute(eventId, key)
    }

    /**
     * Removes the nested key from the user attribute.
     */
    @JvmStatic
    fun clearUser(eventId: String, key: String) {
        Logger.debug.log("{clearUser} is called: {$eventId} {$key}")
        core.clearUserAttribute(eventId, key)
    }

    @JvmStatic
    fun setContext(key: String, value: Float) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Int) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Int) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Long) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Long) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

    @JvmStatic
    fun setUser(key: String, value: String) {
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: String) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

    /**
     * Three-argument setUser overloads set a nested key of a user attribute, and the matching
     * setContext overloads set one of a context attribute.
     */
    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Double) {
        // Here eventId names the outer attribute and attributeName the nested key; for example,
        // setUser("profile", "age", 30) binds to the Int overload and calls
        // core.setUserAttribute("profile", "age", 30).
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Double) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Float) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Float) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Int) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Int) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Long) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Long) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: String) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: String) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(eventId: String, attributeName: String, value: Boolean) {
        Logger.debug.log("{setUser} is called: {$eventId} {$attributeName} {$value}")
        core.setUserAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setContext(eventId: String, attributeName: String, value: Boolean) {
        Logger.debug.log("{setContext} is called: {$eventId} {$attributeName} {$value}")
        core.setContextAttribute(eventId, attributeName, value)
    }

    @JvmStatic
    fun setUser(key: String, value: Boolean) {
        // A Boolean value always binds to this form or the nested Boolean form, never to a numeric
        // one, since Kotlin does not convert Boolean to numbers.
        Logger.debug.log("{setUser} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    @JvmStatic
    fun setContext(key: String, value: Boolean) {
        Logger.debug.log("{setContext} is called: {$key} {$value}")
        core.setContextAttribute(key, value)
    }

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
        // The Application and option are handed to the core unchanged; only code in this module
        // can read LorletroOption's internal properties.
        core.initialize(application, option)
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        // Queries are logged too, so each poll of this getter or isTrackingEnabled adds one debug
        // line.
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
        // Tracking is switched by its own pair of core calls, separate from enable() and
        // disable(), and read back through core.isTracking().
        Logger.debug.log("{startTracking} is called")
        core.startTracking()
    }

    @JvmStatic
    fun stopTracking() {
        Logger.debug.log("{stopTracking} is called")
        core.stopTracking()
    }
}
