/*
 * Builds a channel-producing coroutine and a helper that parks a producer until its channel
 * closes. produce creates the Channel, merges the scope's context with the given one, and wraps
 * both in a ProducerCoroutine. It then starts block with that coroutine as its ProducerScope
 * receiver and returns the same object as the ReceiveChannel. awaitClose must run inside that
 * block, because it checks that the current Job is the producer itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package E9

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until this [ProducerScope] is closed, then invokes [block].
 * [block] also runs when the wait fails or is cancelled.
 *
 * @throws IllegalStateException when invoked not from the producer coroutine context
 */
public suspend inline fun ProducerScope<*>.awaitClose(crossinline block: () -> Unit): Unit {
    // Identity check: only the producer coroutine is both the context Job and this scope, so a
    // coroutine launched inside it has a different Job and is rejected.
    if (kotlin.coroutines.coroutineContext[Job] !== this) throw IllegalStateException(
        "awaitClose() can only be invoked from the producer context".toString()
    )
    try {
        // A SendChannel accepts one close handler, so a second registration throws. On a channel
        // that is already closed, the handler runs at once and the wait ends immediately.
        suspendCancellableCoroutine<Unit> { cont ->
            (this as ProducerScope<*>).invokeOnClose {
                cont.resume(Unit)
            }
        }
    } finally {
        block()
    }
}

public fun <T> CoroutineScope.produce(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    onCompletion: CompletionHandler? = null,
    block: suspend ProducerScope<T>.() -> Unit
): ReceiveChannel<T> {
    val channel = Channel<T>(capacity, onBufferOverflow)
    val newContext = this.newCoroutineContext(context)
    val coroutine = ProducerCoroutine(newContext, channel)
    if (onCompletion != null) coroutine.invokeOnCompletion(handler = onCompletion)
    coroutine.start(start, coroutine, block)
    return coroutine
}

public fun <T> CoroutineScope.produceSuspend(
    context: CoroutineContext = EmptyCoroutineContext,
    capacity: Int = Channel.RENDEZVOUS,
    block: suspend ProducerScope<T>.() -> Unit
): ReceiveChannel<T> = produce(context, capacity, block = block)
