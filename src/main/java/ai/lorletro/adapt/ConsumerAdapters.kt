/*
 * Wraps Consumer and BiConsumer objects as Kotlin function types that forward each call to accept.
 */
@file:JvmName("ConsumerAdapters")

package ai.lorletro.adapt

import ai.lorletro.common.BiConsumer
import ai.lorletro.common.Consumer

fun <T> adaptConsumer(consumer: Consumer<T>): (T) -> Unit = { value -> consumer.accept(value) }

fun <T, U> adaptBiConsumer(biConsumer: BiConsumer<T, U>): (T, U) -> Unit =
    { t, u -> biConsumer.accept(t, u) }
