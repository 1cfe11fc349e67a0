package di

import kotlin.reflect.KClass

/**
 * Binds [type] to the factory that makes it. The instance is made on the first request and the
 * same one is handed out after, until its module is closed.
 */
class Binding<T : Any>(val type: Class<T>, private val factory: () -> T) {
    internal val aliases = mutableListOf<Class<*>>()
    private var instance: T? = null

    internal fun answers(cls: Class<*>): Boolean = type == cls || cls in aliases

    @Synchronized
    internal fun get(): T = instance ?: factory().also { instance = it }

    @Synchronized
    internal fun made(): T? = instance

    @Synchronized
    internal fun clear() {
        instance = null
    }
}

/**
 * Makes the binding answer to requests for [types] as well as its own type.
 */
fun Binding<*>.alias(vararg types: KClass<*>) {
    types.forEach { aliases += it.java }
}
