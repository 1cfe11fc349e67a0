/*
 * Builds and caches a single dependency Module in which Store and Reporter resolve to classes that
 * do nothing, and LocalReporter resolves to a DefaultConfig over the given context. loadCollector
 * builds the module on the first call and, with a warning, returns the cached one afterwards.
 * unload closes it and clears the cache, so the next load builds a new one.
 */
package ai.lorletro.collect

import android.content.Context
import di.Binding
import di.ContainerBuilder
import di.Module
import java.io.IOException
import local.DefaultConfig
import local.LocalReporter
import logging.Logger
import reporting.Reporter
import storage.Store

object CollectorModule {
    private var instance: Module? = null

    fun loadCollector(context: Context, v: Void?): Module {
        if (instance != null) {
            Logger.shared.warn("Lorletro Collecting is already load")
            return instance!!
        }
        instance = ContainerBuilder.build {
            bindings.add(Binding(Store::class.java) { NoOpStore() })
            bindings.add(Binding(Reporter::class.java) { NoOpReporter() })
            bindings.add(Binding(LocalReporter::class.java) { DefaultConfig(context) })
        }
        return instance!!
    }

    fun prepare() {

    }

    @Throws(IOException::class)
    fun unload() {
        // If close throws, instance is not cleared, so a later loadCollector still returns the old
        // module.
        instance?.close()
        instance = null
    }

    private class NoOpStore : Store {
        override suspend fun read(): Any? = null

        override suspend fun readAll(): Any? = null

        override suspend fun readPending(): Any? = null

        override suspend fun readLatest(): Any? = null

        override fun close() {
        }
    }

    private class NoOpReporter : Reporter {
        override suspend fun report(): Any? = null

        override suspend fun reportAll(): Any? = null

        override suspend fun reportPending(): Any? = null

        override fun close() {
        }

        fun reset() {
        }
    }
}
