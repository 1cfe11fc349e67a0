package lifecycle

import android.content.Context
import di.Binding
import di.ContainerBuilder
import di.Module
import di.alias
import java.io.Closeable
import java.io.IOException
import logging.Logger
import platform.AppContextProvider
import storage.PreferenceStore
import session.BackupPolicy
import session.ConfigProvider
import session.DefaultBackupPolicy
import session.SessionTimeoutProvider
import store.DefaultLifecycleStore
import store.LifecycleStore

object LifecycleModule {

    private var module: Module? = null

    fun setUp() {}

    /**
     * Loads the [LifecycleModule], or returns the module that is already loaded.
     *
     * @param context         the context of application.
     * @param moduleConfig    the configuration of module.
     *
     * @return the instance of module.
     */
    fun load(context: Context, moduleConfig: LifecycleModuleConfig): Module {
        // A second load returns the first module; the context and config of the later call are
        // ignored.
        if (this.module != null) {
            Logger.warning("LifecycleModule is already load")
            return this.module!!
        }

        return ContainerBuilder.build {
            val trackerDefinition = Binding(LifecycleTracker::class.java) { LifecycleTracker() }
            bindings().add(trackerDefinition)
            // The tracker definition is also bound as LifecycleDispatcher and Closeable, so
            // lookups of those types resolve to this definition.
            trackerDefinition.alias(LifecycleDispatcher::class, Closeable::class)
            // The factories capture context and moduleConfig; a null namespace is passed on empty.
            bindings().add(Binding(LifecycleStore::class.java) {
                DefaultLifecycleStore(
                    PreferenceStore(
                        context = context,
                        identifier = "sampleapp",
                        path = moduleConfig.name.orEmpty(),
                        name = "lifecycle_preference"
                    ),
                    AppContextProvider(context)
                )
            })
            bindings().add(Binding(BackupPolicy::class.java) { DefaultBackupPolicy() })
            bindings().add(Binding(SessionTimeoutProvider::class.java) {
                ConfigProvider(moduleConfig.sessionTimeoutMillis)
            })
        }.also { this.module = it }
    }

    /**
     * Unloads the loaded [LifecycleModule].
     */
    @Throws(IOException::class)
    fun unload() {
        // If close throws, the next line is skipped, the module stays set and load keeps returning
        // it.
        this.module?.close()
        this.module = null
    }
}
