package app.core

import di.Injector
import event.Session
import java.io.Closeable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import logging.Logger
import model.Event
import pipeline.EventPipeline

/**
 * The event pipeline. Events given while started are stored one after another, in the order
 * given; while not paused, each stored event asks for a flush, and the flushes run one at a time.
 * Stopping or pausing cancels the flush under way; starting or resuming asks for a new one.
 */
class DefaultStorage : EventPipeline, Closeable {
    private val session: Session by Injector.inject(Session::class.java)

    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO.limitedParallelism(1) +
            CoroutineExceptionHandler { _, t -> Logger.error(t) }
    )

    /**
     * Conflated: a request made during a flush is kept, so the events stored meanwhile go out in
     * the next one.
     */
    private val flushRequests = Channel<Unit>(Channel.CONFLATED)

    @Volatile
    private var enabled = false

    @Volatile
    private var paused = false

    @Volatile
    private var flushJob: Job? = null

    init {
        scope.launch {
            for (request in flushRequests) {
                if (!enabled || paused) continue
                launch { flush() }.also { flushJob = it }.join()
            }
        }
    }

    private suspend fun flush() {
        try {
            session.flush()
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // The events not sent stay queued for the next flush.
            Logger.warn("Failed to flush events: ${t.message}")
        }
    }

    private fun requestFlush() {
        if (enabled && !paused) flushRequests.trySend(Unit)
    }

    override fun start() {
        enabled = true
        requestFlush()
    }

    override fun stop() {
        enabled = false
        flushJob?.cancel()
    }

    override fun isEnabled(): Boolean = enabled

    override fun pause() {
        paused = true
        flushJob?.cancel()
    }

    override fun resume() {
        paused = false
        requestFlush()
    }

    override fun track(event: Event) {
        if (!enabled) return
        scope.launch {
            session.storeEvent(event)
            requestFlush()
        }
    }

    override fun close() {
        stop()
        scope.cancel()
    }
}
