@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package E9

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelCoroutine
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException

/**
 * The coroutine behind [produce]: its channel closes when it completes and is closed with the
 * cause when it is cancelled. (kotlinx's own ProducerCoroutine is private to its package.)
 */
@OptIn(InternalCoroutinesApi::class)
internal class ProducerCoroutine<E>(parentContext: CoroutineContext, channel: Channel<E>) :
    ChannelCoroutine<E>(parentContext, channel, true, active = true), ProducerScope<E> {
    override fun onCompleted(value: Unit) {
        _channel.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        val processed = _channel.close(cause)
        if (!processed && !handled) handleCoroutineException(context, cause)
    }
}
