/*
 * Keeps one shared runner that carries lifecycle states from post to the handler given to observe
 * over a rendezvous channel. post gives each state its own GlobalScope coroutine, so the caller
 * never waits while the send blocks until the loop receives. observe starts that loop on the
 * TaskRunner. stop closes and drops the channel, and release also drops the instance so the next
 * call builds a fresh one.
 */
package lifecycle

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import lifecyclemodel.LifecycleContext
import logging.Logger
import worker.TaskRunner

internal class LifecycleRunner private constructor() {

    private val task: TaskRunner = TaskRunner("sampleapp-lifecycle-runner")

    private var channel: Channel<LifecycleContext>? = Channel(capacity = Channel.RENDEZVOUS)

    private fun dispatchAppState(state: LifecycleContext) {
        channel?.also {
            GlobalScope.launch {
                it.send(state)
            }
        }
    }

    private fun launchTask(task: suspend (LifecycleContext) -> Unit) {
        // Rebuilds the channel after a stop so that a new observe has something to read.
        if (this.channel == null) this.channel = Channel(capacity = Channel.RENDEZVOUS)
        this.task.launch {
            // Runs until the channel is released; failures are logged and the loop goes on
            while (true) {
                try {
                    // A null channel ends the loop. Each handler error is logged, and the loop
                    // takes the next state after a 1 ms pause.
                    val data = channel?.receive() ?: break
                    task(data)
                } catch (e: Throwable) {
                    Logger.error(e)
                }
                delay(LIFECYCLE_DISPATCH_INTERVAL)
            }
        }
    }

    private fun cancel() {
        stop()
    }

    private fun stop() {
        this.task.cancel()
        this.channel?.close()
        this.channel = null
    }

    companion object {
        private var instance: LifecycleRunner? = null

        private fun getOrCreate(): LifecycleRunner {
            return instance ?: LifecycleRunner()
                .also { instance = it }
        }

        fun post(state: LifecycleContext) {
            getOrCreate().dispatchAppState(state = state)
        }

        fun observe(task: suspend (LifecycleContext) -> Unit) {
            getOrCreate().launchTask(task)
        }

        fun release() {
            instance?.cancel()
            instance = null
        }

        fun cancel() {
            getOrCreate().stop()
        }

        private const val LIFECYCLE_DISPATCH_INTERVAL: Long = 1L
    }
}
