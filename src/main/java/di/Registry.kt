package di

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The container: the modules registered in it answer its requests, the first binding that
 * answers to a type winning.
 */
class Registry internal constructor() {
    private val modules = CopyOnWriteArrayList<Module>()

    val injector: Registry
        get() = this

    fun include(vararg modules: Module) {
        this.modules.addAll(modules)
    }

    fun register(module: Module) {
        modules.add(module)
    }

    fun unregister(module: Module) {
        modules.remove(module)
    }

    fun <T> get(cls: Class<T>): T {
        val binding = modules.asSequence().flatMap { it.bindings }.firstOrNull { it.answers(cls) }
            ?: throw IllegalStateException("No binding for ${cls.name}")
        @Suppress("UNCHECKED_CAST")
        return binding.get() as T
    }

    /**
     * The instances made so far that are of [cls], aliased bindings included.
     */
    fun <T> getAll(cls: Class<T>): List<T> =
        modules.flatMap { it.bindings }.mapNotNull { it.made() }.filter { cls.isInstance(it) }.map { cls.cast(it) }

    companion object {
        fun of(holder: ContextHolder): Registry = holder.registry

        fun forContext(holder: ContextHolder): Registry = of(holder)
    }
}

/**
 * Holds the container that [Containers.create] made last.
 */
class ContextHolder internal constructor(internal val registry: Registry) {
    companion object {
        @Volatile
        private var holder: ContextHolder? = null

        fun current(): ContextHolder = holder ?: throw IllegalStateException("No container is created")

        fun context(): ContextHolder = current()

        internal fun set(registry: Registry) {
            holder = ContextHolder(registry)
        }
    }
}

object Containers {
    fun create(block: (Registry) -> Unit): Registry = Registry().also(block).also { ContextHolder.set(it) }
}

/**
 * Looks a type up in the current container when the returned value is first read.
 */
object Injector {
    @JvmStatic
    fun <T> inject(cls: Class<T>): Lazy<T> = kotlin.lazy { Registry.of(ContextHolder.current()).get(cls) }

    @JvmStatic
    fun <T> lazy(cls: Class<T>): Lazy<T> = inject(cls)
}
