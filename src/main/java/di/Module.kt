package di

import java.io.Closeable

/**
 * A set of bindings. Closing it forgets the instances its bindings made.
 */
class Module : Closeable {
    val bindings: MutableList<Binding<*>> = mutableListOf()

    fun bindings(): MutableList<Binding<*>> = bindings

    override fun close() {
        bindings.forEach { it.clear() }
    }
}

object ContainerBuilder {
    fun build(block: Module.() -> Unit): Module = Module().apply(block)
}
