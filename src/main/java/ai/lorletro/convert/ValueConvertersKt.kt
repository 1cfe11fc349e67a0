/*
 * Narrows untyped values to Kotlin types, returning null instead of throwing when the runtime type
 * does not fit, a Long is out of Int range or a floating value is NaN. The map helpers keep only
 * String-keyed entries whose value converts.
 */
@file:JvmName("ValueConvertersKt")

package ai.lorletro.convert

fun Any?.asBoolean(): Boolean? = this as? Boolean

/**
 * NaN becomes null but infinities pass, and a Long beyond 2^53 may round.
 */
fun Any?.asDouble(): Double? = when (val o = this) {
    is Byte -> o.toDouble()
    is Short -> o.toDouble()
    is Int -> o.toDouble()
    is Long -> o.toDouble()
    is Float -> o.toDouble().takeUnless { it.isNaN() }
    is Double -> o.takeUnless { it.isNaN() }
    else -> null
}

/**
 * A finite Double too large for Float, e.g. 1e39, becomes Infinity and so null, yet a Float that
 * is already infinite is kept.
 */
fun Any?.asFloat(): Float? = when (val o = this) {
    is Byte -> o.toFloat()
    is Short -> o.toFloat()
    is Int -> o.toFloat()
    is Long -> o.toFloat()
    is Float -> o.takeUnless { it.isNaN() }
    is Double -> o.toFloat().takeUnless { it.isNaN() || it.isInfinite() }
    else -> null
}

/**
 * Floating values never convert, and a Long such as 3_000_000_000 lies outside Int range and
 * yields null.
 */
fun Any?.asInteger(): Int? = when (val o = this) {
    is Byte -> o.toInt()
    is Short -> o.toInt()
    is Int -> o
    is Long -> o.takeIf { it in Int.MIN_VALUE..Int.MAX_VALUE }?.toInt()
    else -> null
}

fun Any?.asList(): List<*>? = this as? List<*>

fun Any?.asLong(): Long? = when (val o = this) {
    is Byte -> o.toLong()
    is Short -> o.toLong()
    is Int -> o.toLong()
    is Long -> o
    else -> null
}

fun Any?.asMap(): Map<*, *>? = this as? Map<*, *>

fun Any?.asString(): String? = this as? String

/**
 * Entries that fail to convert are dropped rather than kept as null, so the result may be smaller
 * than the input.
 */
fun Map<*, *>.toDoubleMap(): Map<String, Double> =
    entries.mapNotNull { (key, value) -> if (key is String && value != null) value.asDouble()?.let { key to it } else null }
        .toMap()

fun Map<*, *>.toLongMap(): Map<String, Long> =
    entries.mapNotNull { (key, value) -> if (key is String && value != null) value.asLong()?.let { key to it } else null }
        .toMap()

fun Map<*, *>.toStringMap(): Map<String, String> =
    entries.mapNotNull { (key, value) -> if (key is String && value != null) value.asString()?.let { key to it } else null }
        .toMap()
