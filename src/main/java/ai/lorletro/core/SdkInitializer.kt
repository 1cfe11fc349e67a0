/*
 * Wires the SDK together: init builds a dependency container that binds the Application, the same
 * object as Context, and the LorletroOption, then starts only when the option enables the SDK.
 * start resolves Context and option back out of that container, loads four modules in a fixed
 * order, registers each one and then runs their setup calls. stop closes every Closeable the
 * container holds, unloads the modules, unregisters them and empties the list. The container is
 * lateinit, so start or stop called before init throws.
 */
package ai.lorletro.core

import ai.lorletro.LorletroOption
import ai.lorletro.collect.CollectorModule
import android.app.Application
import android.content.Context
import di.Binding
import di.ContainerBuilder
import di.Containers
import di.Module
import di.Registry
import java.io.Closeable
import lifecycle.LifecycleModule
import lifecycle.LifecycleModuleConfig
import logging.Logger
import app.core.CoreModule as EventModule

/**
 * Builds the dependency container and loads, starts and unloads the SDK modules.
 */
internal class SdkInitializer : CoreModule {

    /**
     * Assigned only in init; every other method reads it.
     */
    private lateinit var container: Registry
    /**
     * Modules registered by start, kept so stop can unregister exactly these and then clear the
     * list.
     */
    private val modules: MutableList<Module> = mutableListOf()

    override fun start() {
        val context = container.injector.get(Context::class.java)
        val option = container.injector.get(LorletroOption::class.java)

        modules += ServiceModule.loadModule(context, option)
        modules += CollectorModule.loadCollector(context, null)
        // With no lifecycleModuleConfig, a config is built from the option's name and
        // sessionTimeoutMillis.
        modules += LifecycleModule.load(context, option.lifecycleModuleConfig ?: LifecycleModuleConfig(option.name, option.sessionTimeoutMillis))
        // requireNotNull throws IllegalArgumentException when eventModuleConfig is null, so an
        // enabled SDK needs that config.
        modules += EventModule.initialize(context, requireNotNull(option.eventModuleConfig))

        // Registration follows loading, so setup in startModules runs with every module already in
        // the container.
        modules.forEach { container.register(it) }

        startModules()
    }

    override fun init(application: Application, option: LorletroOption) {
        container = Containers.create { register ->
            register.include(
                ContainerBuilder.build {
                    bindings.add(Binding(Application::class.java, { application }))
                    bindings.add(Binding(Context::class.java, { application as Context }))
                },
                ContainerBuilder.build {
                    bindings.add(Binding(LorletroOption::class.java, { option }))
                },
            )
        }

        // Runs whether or not the SDK is enabled; a missing eventModuleConfig passes null through
        // the safe call.
        Logger.events.setRetention(option.eventModuleConfig?.toSettings())
        if (option.isSdkEnabled) {
            start()
        }
    }

    private fun startModules() {
        ServiceModule.recordInstallTimestamp()
        CollectorModule.prepare()
        LifecycleModule.setUp()
        EventModule.resetPreferencesIfNoBackup()
    }

    override fun stop() {
        // Closeables are closed before any module is unloaded or unregistered, while the container
        // still lists them.
        container.getAll(Closeable::class.java).forEach { it.close() }
        ServiceModule.unloadModule()
        CollectorModule.unload()
        EventModule.release()
        LifecycleModule.unload()
        // Unregistering happens after every unload call, then the list is cleared so a later start
        // begins empty.
        modules.forEach { container.unregister(it) }
        modules.clear()
    }
}
