/*
 * Builds the dependency-injection module that binds the SDK's service interfaces to factories. The
 * result is cached in lifecycleModule, so the builder runs only once until unloadModule clears it.
 * The session and attribute stores obtain the shared LorletroPreferenceStore by looking it up in
 * the Registry of the current ContextHolder rather than capturing one instance.
 * recordInstallTimestamp depends on the module being loaded, so it only has an effect between
 * loadModule and unloadModule.
 */
package ai.lorletro.core

import ai.lorletro.LorletroOption
import ai.lorletro.event.LorletroInfoProvider
import ai.lorletro.event.AttributeListener
import ai.lorletro.event.CompositeInferenceListener
import ai.lorletro.event.ContextAttributeProvider
import ai.lorletro.event.ContextsFactory
import ai.lorletro.event.ContextsFactoryImpl
import ai.lorletro.event.CountryGate
import ai.lorletro.event.InferenceEventListener
import ai.lorletro.event.InferenceFilter
import ai.lorletro.event.InferenceRepositoryImpl
import ai.lorletro.event.LogSink
import ai.lorletro.event.TimingMetrics
import ai.lorletro.event.TimingMetricsImpl
import ai.lorletro.event.UserIdentity
import ai.lorletro.core.handlers.AdImpressionHandler
import ai.lorletro.core.handlers.CurrencyHandler
import ai.lorletro.core.handlers.EventRecorderImpl
import ai.lorletro.core.handlers.LevelHandler
import ai.lorletro.core.handlers.PurchaseHandler
import ai.lorletro.core.handlers.StageHandler
import ai.lorletro.core.handlers.StageTracker
import ai.lorletro.inference.ApiServiceImpl
import ai.lorletro.inference.InferenceRepository
import ai.lorletro.lifecycle.LorletroLifecycleHandler
import ai.lorletro.lifecycle.LifecycleHandler
import ai.lorletro.session.AggregatingAttributeStore
import ai.lorletro.session.DataStore
import ai.lorletro.session.SessionState
import ai.lorletro.session.SessionStoreImpl
import ai.lorletro.session.SessionStatsImpl
import ai.lorletro.session.SessionStore
import ai.lorletro.core.session.preference.LorletroPreferenceStore
import android.content.Context
import di.Binding
import di.ContainerBuilder
import di.ContextHolder
import di.Module
import di.Registry
import logging.Logger
import timing.Timer

internal object ServiceModule {
    /**
     * Non-null exactly between a loadModule and the next unloadModule; also serves as the loaded
     * check for recordInstallTimestamp.
     */
    private var lifecycleModule: Module? = null

    fun loadModule(
        context: Context,
        option: LorletroOption,
    ): Module {
        // A second load returns the cached module, so the context and option passed in that call
        // are not used.
        if (lifecycleModule != null) {
            Logger.instance.warn("LifecycleModule is already load")
            return lifecycleModule!!
        }
        lifecycleModule =
            ContainerBuilder.build {
                // A null option.name becomes an empty string for the preference store.
                bindings().add(Binding(LorletroPreferenceStore::class.java, { LorletroPreferenceStore(context, option.name.orEmpty()) }))
                bindings().add(
                    Binding(
                        DataStore::class.java,
                        {
                            // Resolved inside the factory, so the preference store is looked up
                            // when a DataStore is created, through whichever context ContextHolder
                            // holds at that moment, not the context passed to loadModule.
                            AggregatingAttributeStore(
                                Registry.of(ContextHolder.Companion.current()).get(LorletroPreferenceStore::class.java),
                            )
                        },
                    ),
                )
                bindings().add(
                    Binding(
                        SessionState::class.java,
                        {
                            SessionStatsImpl(
                                Registry.of(ContextHolder.Companion.current()).get(LorletroPreferenceStore::class.java),
                            )
                        },
                    ),
                )
                bindings().add(
                    Binding(
                        SessionStore::class.java,
                        {
                            SessionStoreImpl(
                                Registry.of(ContextHolder.Companion.current()).get(LorletroPreferenceStore::class.java),
                            )
                        },
                    ),
                )
                bindings().add(Binding(AttributeListener::class.java, { ContextAttributeProvider() }))
                bindings().add(Binding(CountryGate::class.java, { LorletroInfoProvider() }))
                bindings().add(Binding(InferenceFilter::class.java, { InferenceRepositoryImpl() }))
                bindings().add(Binding(TimingMetrics::class.java, { TimingMetricsImpl() }))
                bindings().add(Binding(LogSink::class.java, { UserIdentity() }))
                bindings().add(
                    Binding(
                        InferenceEventListener::class.java,
                        {
                            // Each run of this factory creates seven new handlers and hands them
                            // to the composite in the order listed.
                            CompositeInferenceListener(
                                listOf(
                                    EventRecorderImpl(),
                                    LevelHandler(),
                                    StageTracker(),
                                    StageHandler(),
                                    PurchaseHandler(),
                                    AdImpressionHandler(),
                                    CurrencyHandler(),
                                ),
                            )
                        },
                    ),
                )
                bindings().add(Binding(ContextsFactory::class.java, { ContextsFactoryImpl() }))
                bindings().add(
                    Binding(
                        InferenceRepository::class.java,
                        { ApiServiceImpl(option.name, option.token, Timer()) },
                    ),
                )
                bindings().add(Binding(LifecycleHandler::class.java, { LorletroLifecycleHandler() }))
            }
        return lifecycleModule!!
    }

    // Stores the current time as the install timestamp if none is recorded yet.
    fun recordInstallTimestamp() {
        // Does nothing while no module is loaded, so calling it before loadModule or after
        // unloadModule records nothing.
        if (lifecycleModule != null) {
            val sessionStats = Registry.of(ContextHolder.Companion.current()).get(SessionState::class.java)
            // Write-once: a first call at time T stores T, and later calls see a non-null value
            // and keep T.
            if (sessionStats.installTimestamp == null) {
                sessionStats.installTimestamp = System.currentTimeMillis()
            }
        }
    }

    fun unloadModule() {
        // Closing and then clearing lets the next loadModule build a fresh module; with nothing
        // loaded, close is skipped.
        lifecycleModule?.close()
        lifecycleModule = null
    }
}
