/*
 * Starts the event module against an EventServer on a free port, tracks events through
 * EventPipeline and checks what the server received, what stays in the StoreFactory queue and what
 * was logged. load must run first in every test: it hands the settings to Logger.events, then
 * builds the registry from a Context binding and the module CoreModule.initialize returns.
 * tearDown closes what that registry holds and releases CoreModule. Sending happens off the test
 * thread, so the tests poll with await and use settle only to show that nothing went out.
 */
package app.core

import android.app.Application
import android.content.Context
import di.Binding
import di.Containers
import di.Registry
import event.Clock
import event.EventModuleConfig
import event.Throttle
import java.io.Closeable
import logging.Logger
import model.EventSource
import model.EventType
import model.TrackedEvent
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import pipeline.EventPipeline
import storage.PreferenceStore
import stubs.EventServer

/**
 * The event module as SdkInitializer joins it: its settings handed to Logger.events, the module
 * that CoreModule.initialize builds in the container, and batches posted to the stub event server.
 */
@RunWith(RobolectricTestRunner::class)
class CoreModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = EventServer.start(0)
    /**
     * Set by load; tearDown reads it, so a test that skipped load would fail there.
     */
    private lateinit var registry: Registry

    /**
     * These getters resolve from the registry on every use, so they follow whatever load built.
     */
    private val pipeline get() = registry.get(EventPipeline::class.java)
    private val queue get() = registry.get(StoreFactory::class.java)

    private fun load(countLimit: Int = 100, sizeLimitKib: Long = 64) {
        // countLimit and sizeLimitKib bound the queue; the limits test lowers them to 2 events and
        // 1 KiB.
        val config = EventModuleConfig(APP_KEY, server.url(), "1.0", false, countLimit, sizeLimitKib, 0)
        Logger.events.setRetention(config.toSettings())
        registry = Containers.create {
            it.include(
                di.ContainerBuilder.build { bindings.add(Binding(Context::class.java, { app })) },
                CoreModule.initialize(app, config),
            )
        }
    }

    @After
    fun tearDown() {
        // Closes every Closeable the registry holds before CoreModule.release, then stops the
        // server.
        registry.getAll(Closeable::class.java).forEach { it.close() }
        CoreModule.release()
        server.stop()
    }

    private fun track(name: String, attributes: Map<String, Any?>? = null) =
        pipeline.track(EventType.UNDEFINED, EventSource.USER, TrackedEvent(name, attributes, null))

    /**
     * Polls every 20 ms; after 10 s, check throws IllegalStateException naming what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Gives the pipeline time to send what it should not. */
    private fun settle() = Thread.sleep(300)

    /**
     * Flattens the events arrays of every batch the server received, in arrival order.
     */
    private fun sent(): List<JSONObject> = server.batches().flatMap { batch ->
        JSONObject(batch).getJSONArray("events").let { events -> (0 until events.length()).map { events.getJSONObject(it) } }
    }

    /**
     * An event's name comes back as goalData.category.
     */
    private fun JSONObject.name() = getJSONObject("eventData").getJSONObject("goalData").getString("category")

    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun trackedEventReachesTheServer() {
        load()
        pipeline.start()
        track("purchase", mapOf("price" to 3, "currency" to "EUR"))

        await("the batch") { sent().isNotEmpty() }
        val body = sent().single()
        assertEquals(EventType.UNDEFINED.category(), body.getString("category"))
        assertEquals("purchase", body.name())
        val attributes = body.getJSONObject("eventData").getJSONObject("goalData").getJSONObject("attributes")
        assertEquals(3, attributes.getInt("price"))
        assertEquals("EUR", attributes.getString("currency"))
        assertEquals(APP_KEY, JSONObject(server.batches().single()).getString("appKey"))
        await("the queue to empty") { queue.count() == 0L }
    }

    @Test
    fun stoppedOrPausedPipelineSendsNothingUntilStartedOrResumed() {
        load()
        // Tracked before start: the queue later holds only "queued", so this event is not kept.
        track("before start")
        pipeline.start()
        pipeline.pause()
        track("queued")
        await("the queued event") { queue.count() == 1L }
        // stop then resume does not restart sending, and the event tracked while stopped is not
        // queued, so the count stays 1.
        pipeline.stop()
        pipeline.resume()
        track("while stopped")
        settle()
        assertTrue(server.batches().isEmpty())
        assertEquals(1L, queue.count())

        // start sends what was queued while paused.
        pipeline.start()
        await("the queued event to go out") { sent().size == 1 }
        assertEquals("queued", sent().single().name())
        await("the queue to empty") { queue.count() == 0L }

        pipeline.pause()
        track("while paused")
        await("the paused event") { queue.count() == 1L }
        // While paused the event waits in the queue and nothing more is sent.
        settle()
        assertEquals(1, sent().size)
        pipeline.resume()
        await("the paused event to go out") { sent().size == 2 }
        assertEquals("while paused", sent()[1].name())
    }

    @Test
    fun queueLimitsRefuseEventsAndServerErrorsDecideWhatStays() {
        load(countLimit = 2, sizeLimitKib = 1)
        pipeline.start()
        pipeline.pause()
        // 2000 characters exceed the 1 KiB size limit, so "big" is refused; a and b fill the count
        // limit of 2 and c is refused.
        track("big", mapOf("text" to "x".repeat(2000)))
        track("a")
        track("b")
        track("c")
        await("the size limit") { logged("ignored by eventBufferSizeLimit") }
        await("the count limit") { logged("ignored by eventBufferCountLimit") }
        assertEquals(2L, queue.count())

        // A 500 answer leaves the batch queued.
        server.answerWith(500)
        pipeline.resume()
        await("the failed send") { logged("Failed to send event packets") }
        settle()
        assertEquals(2L, queue.count())

        server.answerWith(400)
        // Pausing and resuming prompts another send; a 400 answer drops the batch instead of
        // keeping it.
        pipeline.pause()
        pipeline.resume()
        await("the refused batch to be dropped") { queue.count() == 0L }
        // The test expects batches() to hold neither of the batches answered with an error.
        assertTrue(server.batches().isEmpty())
    }

    @Test
    fun externalUserIdGoesIntoTheNextBodyUntilReset() {
        load()
        pipeline.start()
        val throttle = registry.get(Throttle::class.java)
        // The ID set on Throttle goes into the next body's top level as externalUserID; reset
        // removes it from later bodies.
        throttle.setExternalUserId("user-1")
        track("a")
        await("the first event") { sent().size == 1 }
        throttle.reset()
        track("b")
        await("the second event") { sent().size == 2 }

        assertEquals("user-1", sent()[0].getString("externalUserID"))
        assertFalse(sent()[1].has("externalUserID"))
    }

    @Test
    fun resetPreferencesIfNoBackupClearsTheModuleDataOnlyWhenTheAppDataCameBackWithoutIt() {
        load()
        pipeline.start()
        pipeline.pause()
        track("a")
        await("the queued event") { queue.count() == 1L }
        val clock = registry.get(Clock::class.java)
        val deviceId = clock.deviceId()

        // With the module's no-backup mark present, the call keeps both the queued event and the
        // device ID.
        CoreModule.resetPreferencesIfNoBackup()
        assertEquals(1L, queue.count())
        assertEquals(deviceId, clock.deviceId())

        // The app's backed-up data comes back; the module's no-backup mark does not.
        PreferenceStore(app, "lorletro", APP_KEY, "lorletro").use { it.clearAll() }
        // Now the mark is gone, so the module data is cleared: the queue empties and the clock
        // returns a different device ID.
        CoreModule.resetPreferencesIfNoBackup()
        assertEquals(0L, queue.count())
        assertNotEquals(deviceId, clock.deviceId())
    }

    private companion object {
        /**
         * Also expected as appKey at the top level of each batch.
         */
        const val APP_KEY = "app"
    }
}
