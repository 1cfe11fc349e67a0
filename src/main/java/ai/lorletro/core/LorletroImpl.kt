/*
 * Routes every public SDK call to the matching module in a ModuleRegistry, gated by two atomic
 * flags. The initialized flag flips once in initialize(). The enabled flag starts from the option
 * and is then toggled by enable() and disable(). Gated calls pass through runIfEnabled or
 * runIfEnabledOr, which check both flags and log a warning for whichever one fails. Modules are
 * registered only while enabled, so calling initialize() with the SDK off leaves registration to a
 * later enable().
 */
package ai.lorletro.core

import ai.lorletro.LorletroOption
import ai.lorletro.common.LorletroInference
import ai.lorletro.core.tracking.api.LorletroApi
import ai.lorletro.core.tracking.ModuleRegistry
import android.app.Application
import co.ab180.core.lifecycle.provider.LifecycleProvider
import di.Injector
import java.util.concurrent.atomic.AtomicBoolean
import logging.Logger

/**
 * Entry point behind LorletroApi. Every call except setContextFlag is a no-op until initialize()
 * runs, and then only while the SDK is enabled. Queries return false in those cases.
 */
internal class LorletroImpl(
    private val listener: CoreModule? = null,
) : LorletroApi {
    /**
     * Set once and never cleared here; gates enable, disable and every call routed through
     * runIfEnabled.
     */
    private val initialized = AtomicBoolean(false)
    private val enabled = AtomicBoolean(false)
    private var components = ModuleRegistry()
    /**
     * Resolved on first access, which happens only in enable() and disable(); initialize() uses
     * its own parameter instead.
     */
    private val applicationLazy: Lazy<Application> = Injector.inject(Application::class.java)

    private val application: Application
        get() = applicationLazy.value

    private val lifecycleProvider = LifecycleProvider("lorletro")

    override fun stopTracking() {
        runIfEnabled { components.moduleLifecycle?.stopAll() }
    }

    override fun clearUser() {
        runIfEnabled { components.userTracker?.clearProperties() }
    }

    override fun clearContext() {
        runIfEnabled { components.propertyTracker?.clearProperties() }
    }

    /**
     * Both checks log. Before initialize() the first check warns about initialization; afterwards
     * a disabled SDK makes isEnabled() warn, so each skipped call leaves one log line.
     */
    private inline fun runIfEnabled(block: () -> Unit) {
        if (!isInitialized()) return
        if (isEnabled()) block()
    }

    /**
     * Two layers yield false: fallback covers the not-initialized and disabled cases, and each
     * caller's elvis covers a module the registry holds as null. For example, isTracking() with no
     * moduleLifecycle returns false.
     */
    private inline fun <T> runIfEnabledOr(
        block: () -> T,
        fallback: T,
    ): T {
        if (!isInitialized()) return fallback
        return if (isEnabled()) block() else fallback
    }

    override fun clearContextAttribute(key: String) {
        runIfEnabled { components.propertyTracker?.removeProperty(key) }
    }

    override fun setUserAttribute(
        key: String,
        value: Any?,
    ) {
        runIfEnabled { components.userTracker?.setProperty(key, value) }
    }

    override fun clearContextAttribute(
        key: String,
        nestedKey: String,
    ) {
        runIfEnabled { components.propertyTracker?.removeNestedProperty(key, nestedKey) }
    }

    override fun setContextAttribute(
        key: String,
        nestedKey: String,
        value: Any?,
    ) {
        runIfEnabled { components.propertyTracker?.setNestedProperty(key, nestedKey, value) }
    }

    // Not gated on the initialized/enabled state.
    override fun setContextFlag(key: String) {
        // Runs whenever propertyTracker is non-null, whatever the two flags say.
        components.propertyTracker?.setPropertyFlag(key)
    }

    override fun startTracking() {
        runIfEnabled { components.moduleLifecycle?.startAll() }
    }

    override fun clearUserAttribute(key: String) {
        runIfEnabled { components.userTracker?.removeProperty(key) }
    }

    override fun trackCustomEvent(
        eventName: String,
        attributes: Map<String, Any?>?,
        values: Map<String, Any?>?,
    ) {
        runIfEnabled { components.eventAggregator?.aggregate(eventName, attributes, values) }
    }

    override fun setContextAttribute(
        key: String,
        value: Any?,
    ) {
        runIfEnabled { components.propertyTracker?.setProperty(key, value) }
    }

    override fun clearUserAttribute(
        key: String,
        nestedKey: String,
    ) {
        runIfEnabled { components.userTracker?.removeNestedProperty(key, nestedKey) }
    }

    override fun setUserAttribute(
        key: String,
        nestedKey: String,
        value: Any?,
    ) {
        runIfEnabled { components.userTracker?.setNestedProperty(key, nestedKey, value) }
    }

    fun initialize(
        application: Application,
        option: LorletroOption,
    ) {
        // getAndSet flips the flag before any setup, so a second call, even one racing the first,
        // returns here and its option is ignored.
        if (initialized.getAndSet(true)) {
            Logger.instance.warn("Lorletro is already initialized")
            return
        }
        enabled.set(option.isSdkEnabled)
        listener?.init(application, option)
        lifecycleProvider.init(application, option.isSdkEnabled)
        Logger.instance.info("Lorletro is initialized")

        // With the SDK off, modules stay unregistered until enable() registers them.
        if (option.isSdkEnabled) {
            components.registerModules()
        }
        // startTracking() is still gated, so with isSdkEnabled false this auto-start only logs the
        // not-enabled warning.
        if (option.eventModuleConfig?.isAutoStartTrackingEnabled() == true) {
            Logger.instance.info("startTracking signal is sent automatically")
            startTracking()
        }
    }

    override fun requestInference(inference: LorletroInference): Boolean {
        return runIfEnabledOr({ components.inferenceFilter?.accept(inference) ?: false }, false)
    }

    override fun fetchDeviceUUID(
        callback: (String) -> Unit,
        fallback: ((Throwable) -> Unit)?,
    ): Boolean {
        return runIfEnabledOr({ components.pairMatcher?.fetchDeviceId(callback, fallback) ?: false }, false)
    }

    override fun isTracking(): Boolean {
        return runIfEnabledOr({ components.moduleLifecycle?.isEnabled() ?: false }, false)
    }

    override fun enable() {
        if (!isInitialized()) return
        // getAndSet(true) makes every enable() after the first a no-op until disable() runs.
        if (enabled.getAndSet(true)) {
            Logger.instance.warn("Lorletro is already enabled")
            return
        }
        // Order is listener, module registration, config, then lifecycle provider; disable()
        // undoes these steps in reverse.
        listener?.start()
        components.registerModules()
        components.moduleLifecycle?.applyConfig()
        lifecycleProvider.setEnabled(application, true)
        Logger.instance.info("Lorletro is enabled")
    }

    fun isEnabled(): Boolean {
        // Checked first, so a call made before initialize() logs only the initialization warning
        // and not this one as well.
        if (!isInitialized()) return false
        return enabled.get().also {
            if (!it) Logger.instance.warn("Lorletro is not enabled")
        }
    }

    override fun disable() {
        if (!isInitialized()) return
        // getAndSet(false) returns the previous value, so only a transition from enabled to
        // disabled proceeds.
        if (!enabled.getAndSet(false)) {
            Logger.instance.warn("Lorletro is already disabled")
            return
        }
        lifecycleProvider.setEnabled(application, false)
        components.moduleLifecycle?.release()
        components.unregisterModules()
        listener?.stop()
        Logger.instance.info("Lorletro is disabled")
    }

    private fun isInitialized(): Boolean {
        return initialized.get().also {
            if (!it) Logger.instance.warn("Lorletro is not initialized")
        }
    }
}
