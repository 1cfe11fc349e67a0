/*
 * Checks the produce helpers. Values sent in the block reach the returned channel's receiver in
 * order, and onCompletion runs. awaitClose runs its block once the channel is closed, and
 * awaitClose called after the producer has finished throws IllegalStateException.
 */
package E9

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProduceTest {
    @Test fun produceSendsToItsReceiverAndRunsOnCompletion() {
        var completed = false
        val received = runBlocking {
            produce<Int>(onCompletion = { completed = true }) { send(1); send(2) }.toList()
        }
        assertEquals(listOf(1, 2), received)
        assertTrue(completed)
    }

    @Test fun produceSuspendSendsToItsReceiver() {
        assertEquals(listOf("a"), runBlocking { produceSuspend<String> { send("a") }.toList() })
    }

    @Test fun awaitCloseRunsItsBlockWhenTheChannelCloses() {
        var closed = false
        runBlocking {
            produce<Int> {
                // The launched close can only run once the producer suspends in awaitClose, so the
                // block runs on a close that comes after the wait began.
                launch { close() }
                awaitClose { closed = true }
            }
        }
        assertTrue(closed)
    }

    @Test(expected = IllegalStateException::class)
    fun awaitCloseThrowsOutsideTheProducer() = runBlocking {
        var scope: ProducerScope<Int>? = null
        // toList drains and closes the channel before the captured scope is used, so the
        // awaitClose below is called outside a running producer.
        produce<Int> { scope = this }.toList()
        scope!!.awaitClose {}
    }
}
