/*
 * Holds the settings passed to initializeSDK. Its properties are internal, so only code in this
 * module reads them, and being a data class it gets value equality, copy and toString.
 */
package ai.lorletro

import event.EventModuleConfig
import lifecycle.LifecycleModuleConfig

data class LorletroOption(
    internal val name: String?,
    internal val token: String?,
    internal val isSdkEnabled: Boolean,
    internal val logLevel: LorletroLogLevel?,
    internal val sessionTimeoutMillis: Long,
    internal val allowEveryCountryEnabled: Boolean,
    internal val countryAllowlist: List<String>?,
    internal val sdkAttributes: Map<String, Any>?,
    internal val sdkWrapperOption: Map<String, Any>?,
    internal val eventModuleConfig: EventModuleConfig?,
    internal val lifecycleModuleConfig: LifecycleModuleConfig?
)
