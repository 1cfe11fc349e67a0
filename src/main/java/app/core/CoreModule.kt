/*
 * Builds and keeps one dependency container for the core layer, then serves calls that act on it.
 * initialize must run first: it calls deps.init and hands a Definition to ContainerBuilder.build,
 * and Definition registers each type against a factory lambda. resetPreferencesIfNoBackup and
 * release do nothing until a module is stored, and release clears it so initialize can build
 * afresh.
 */
package app.core

import android.content.Context
import backup.BackupPolicy
import backup.DefaultBackupPolicy
import client.Client
import client.ClientImpl
import datasource.ConfigDataSource
import datasource.PreferencesDataSource
import datasource.StoreDataSource
import di.Binding
import di.ContainerBuilder
import di.ContextHolder
import di.Module
import di.Registry
import di.alias
import event.Clock
import event.ClockImpl
import event.EventSender
import event.Session
import event.Throttle
import event.ThrottleImpl
import event.Transport
import event.TransportImpl
import java.io.Closeable
import java.io.IOException
import logging.Logger
import pipeline.EventPipeline
import preference.PreferencesBackup
import preference.PreferencesBackupImpl
import preference.PreferencesReset
import preference.PreferencesResetImpl
import storage.PreferenceStore
import app.core.StoreFactory
import store.StoreImpl
import timing.Timer

object CoreModule {

    /**
     * Holds the built container; null before initialize, after release, or when the build threw.
     */
    private var module: Module? = null

    fun initialize(context: Context, deps: CoreDeps): Module {
        // A repeat call returns the stored module and ignores the new context and deps, so
        // deps.init runs only until a build succeeds.
        module?.let {
            Logger.debug("CoreModule is already load")
            return it
        }

        deps.init()

        // The module is stored only after build returns, so a failed build leaves it null and a
        // later call retries, running deps.init again.
        return ContainerBuilder.build(Definition(deps, context))
            .also {
                module = it
            }
    }

    fun resetPreferencesIfNoBackup() {
        // Serves only as a readiness check; the lookups below go through Registry with the context
        // from ContextHolder, not through the stored module.
        if (module == null) return

        val backupPolicy = Registry
            .forContext(ContextHolder.context())
            .get(BackupPolicy::class.java)

        // Preferences are reset only when the backup policy says so; otherwise nothing changes.
        if (backupPolicy.shouldReset()) {
            Logger.info("Handle no backup - reset all preferences")
            val preferences = Registry
                .forContext(ContextHolder.context())
                .get(PreferencesReset::class.java)
            preferences.reset()
        }
    }

    @Throws(IOException::class)
    fun release() {
        module?.close()
        module = null
    }

    private class Definition(
        private val deps: CoreDeps,
        private val context: Context,
    ) : (Module) -> (Unit) {

        /**
         * Being a (Module) -> Unit function lets Definition be passed straight to
         * ContainerBuilder.build; invoke only registers the bindings.
         */
        override fun invoke(module: Module) {
            registerBindings(module)
        }

        private fun registerBindings(module: Module) {
            // Core dependencies
            module.bindings.add(Binding(CoreDeps::class.java, { deps }))

            // Preference reset and backup
            module.bindings.add(Binding(PreferencesReset::class.java, {
                // The three data sources are all built with the same context and the same
                // deps.appKey().
                PreferencesResetImpl(
                    PreferencesDataSource(context, deps.appKey()),
                    ConfigDataSource(context, deps.appKey()),
                    StoreDataSource(context, deps.appKey()),
                )
            }))

            module.bindings.add(Binding(PreferencesBackup::class.java, {
                PreferencesBackupImpl(
                    PreferenceStore(
                        context = context,
                        identifier = "lorletro",
                        path = deps.appKey(),
                        name = "lorletro",
                    )
                )
            }))

            // Core clients
            module.bindings.add(Binding(StoreFactory::class.java, { StoreImpl() }))
            // The client takes its key, endpoint and version from deps and gets its own new Timer.
            module.bindings.add(Binding(Client::class.java, { ClientImpl(deps.appKey(), deps.endpoint(), deps.clientVersion(), Timer()) }))
            module.bindings.add(Binding(Throttle::class.java, { ThrottleImpl() }))
            module.bindings.add(Binding(Clock::class.java, { ClockImpl() }))
            module.bindings.add(Binding(Session::class.java, { EventSender() }))
            module.bindings.add(Binding(Transport::class.java, { TransportImpl() }))

            // Backup policy
            module.bindings.add(Binding(BackupPolicy::class.java, { DefaultBackupPolicy() }))

            // Default implementations, also reachable through their interfaces and Closeable
            val configBinding = Binding(DefaultConfig::class.java, { DefaultConfig() })
            module.bindings.add(configBinding)
            configBinding.alias(ConfigSource::class, Closeable::class)

            val storageBinding = Binding(DefaultStorage::class.java, { DefaultStorage() })
            module.bindings.add(storageBinding)
            // Closeable is aliased here and on the config binding, so two bindings share that
            // type.
            storageBinding.alias(EventPipeline::class, Closeable::class)
        }
    }
}
