/*
 * Runs LorletroImpl end to end under Robolectric against a local EventServer. Each test checks the
 * events that server receives, the log lines ShadowLog captured and the modules found in the
 * Registry. The init block sets the default locale to US so tracked events pass the country check,
 * and tearDown disables the core, stops the server and restores the saved locale. Asynchronous
 * effects are waited for by polling rather than by fixed sleeps, except where a test must show
 * that nothing more arrives.
 */
package ai.lorletro

import ai.lorletro.core.LorletroImpl
import ai.lorletro.core.SdkInitializer
import ai.lorletro.event.TimingMetrics
import android.app.Activity
import di.ContextHolder
import di.Registry
import event.EventModuleConfig
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import pipeline.EventPipeline
import store.LifecycleStore
import stubs.EventServer

/** The core that Lorletro holds, a fresh one per test, joined to its modules as SdkInitializer joins them. */
@RunWith(RobolectricTestRunner::class)
class LorletroImplTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Port 0 lets the server take any free port; option hands its url to the event module.
     */
    private val server = EventServer.start(0)
    private val impl = LorletroImpl(SdkInitializer())
    private val locale = Locale.getDefault()

    init {
        Locale.setDefault(Locale.US)
    }

    @After
    fun tearDown() {
        impl.disable()
        server.stop()
        Locale.setDefault(locale)
    }

    /**
     * Every test uses this option: only enabled and autoStart vary, the allowed countries are just
     * us, and TIMEOUT is the session timeout, as the install event's option shows.
     */
    private fun option(enabled: Boolean = true, autoStart: Boolean = true) = LorletroOption(
        "app-1", "token-1", enabled, null, TIMEOUT, false, listOf("us"), null, null,
        EventModuleConfig("app-1", server.url(), "1.0", autoStart, 100, 64, 0), null,
    )

    /**
     * The registry is fetched on each call because disable and enable change what it holds; a
     * module that is not registered makes get throw IllegalStateException.
     */
    private fun registry() = Registry.of(ContextHolder.current())

    /**
     * Polls every 20 ms for up to 10 seconds; check throws IllegalStateException naming what was
     * awaited when time runs out.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Each batch body is a JSON object whose events array holds the events; they are flattened in
     * the order the batches arrived.
     */
    private fun sent(): List<JSONObject> = server.batches().flatMap { batch ->
        JSONObject(batch).getJSONArray("events").let { events -> (0 until events.length()).map { events.getJSONObject(it) } }
    }

    /**
     * A user event's name is the category under eventData.goalData, while SDK events such as
     * organic_install carry their category at the top level.
     */
    private fun names() = sent().map { it.optJSONObject("eventData")?.optJSONObject("goalData")?.getString("category") ?: it.getString("category") }

    /**
     * Counts captured log lines containing text, so a test can wait for the nth lifecycle log
     * line.
     */
    private fun logged(text: String) = ShadowLog.getLogs().count { text in it.msg }

    @Test
    fun initializeRegistersAndAutoStartsOnceAndCallsBeforeItDoNothing() {
        // Before initialize every query answers false, and enable and startTracking have no
        // effect.
        assertFalse(impl.isEnabled())
        assertFalse(impl.isTracking())
        assertFalse(impl.fetchDeviceUUID({}, null))
        impl.enable()
        impl.startTracking()
        assertFalse(impl.isEnabled())

        impl.initialize(app, option())
        assertTrue(impl.isEnabled())
        assertTrue(impl.isTracking())
        // A second initialize, even with options that disable the SDK and autostart, leaves
        // tracking on.
        impl.initialize(app, option(enabled = false, autoStart = false))
        assertTrue(impl.isTracking())
        impl.trackCustomEvent("opened", null, null)
        await("the event") { names() == listOf("opened") }
    }

    @Test
    fun sdkDisabledAtInitializeRegistersNothingUntilEnabledAndDisableClosesTheModules() {
        // Initialized disabled, the SDK registers no EventPipeline, and startTracking does
        // nothing.
        impl.initialize(app, option(enabled = false))
        assertFalse(impl.isEnabled())
        assertFalse(impl.isTracking())
        assertThrows(IllegalStateException::class.java) { registry().get(EventPipeline::class.java) }
        impl.startTracking()
        assertFalse(impl.fetchDeviceUUID({}, null))

        impl.enable()
        assertTrue(impl.isEnabled())
        assertTrue(impl.isTracking())
        // The pipeline is kept so its own state can be checked after disable, when the registry no
        // longer returns it.
        val pipeline = registry().get(EventPipeline::class.java)
        impl.trackCustomEvent("a", null, null)
        await("the first event") { names() == listOf("a") }

        impl.disable()
        assertFalse(impl.isEnabled())
        assertFalse(impl.isTracking())
        assertFalse(pipeline.isEnabled())
        assertThrows(IllegalStateException::class.java) { registry().get(EventPipeline::class.java) }
        // This event is dropped: the later wait expects exactly a and b.
        impl.trackCustomEvent("while disabled", null, null)

        impl.enable()
        assertTrue(impl.isTracking())
        impl.trackCustomEvent("b", null, null)
        await("the event after enable") { names() == listOf("a", "b") }
    }

    @Test
    fun trackingRunsOnlyBetweenStartAndStop() {
        impl.initialize(app, option(autoStart = false))
        assertFalse(impl.isTracking())
        // Tracked before startTracking, this event is never sent, as the final list shows.
        impl.trackCustomEvent("before start", null, null)
        impl.startTracking()
        assertTrue(impl.isTracking())
        impl.trackCustomEvent("started", null, null)
        await("the event") { names() == listOf("started") }
        impl.stopTracking()
        assertFalse(impl.isTracking())
        impl.trackCustomEvent("stopped", null, null)
        // The pause gives any event tracked after stop time to reach the server before the list is
        // checked.
        Thread.sleep(300)
        assertEquals(listOf("started"), names())
    }

    @Test
    fun trackedEventReachesTheServerOnlyFromAnAllowedCountry() {
        impl.initialize(app, option())
        // Under the Japanese locale the event is refused, and a single warning names the country.
        Locale.setDefault(Locale.JAPAN)
        impl.trackCustomEvent("blocked", mapOf("n" to 1), null)
        assertEquals(1, logged("trackEvent is ignored because country is not allowed: country={JP}"))
        Locale.setDefault(Locale.US)
        impl.trackCustomEvent("purchase", mapOf("price" to 3, "currency" to "EUR"), null)

        await("the event") { sent().isNotEmpty() }
        // Waiting after the first arrival lets a late blocked event show up, and single() then
        // fails on it.
        Thread.sleep(300)
        val goal = sent().single().getJSONObject("eventData").getJSONObject("goalData")
        assertEquals("purchase", goal.getString("category"))
        assertEquals(3, goal.getJSONObject("attributes").getInt("price"))
        assertEquals("EUR", goal.getJSONObject("attributes").getString("currency"))
    }

    @Test
    fun firstStartInstallsAndAReturnAfterTheTimeoutStartsANewSession() {
        impl.initialize(app, option())
        // Creating, starting and resuming an activity brings the app to the foreground for the
        // first time, which the policy records as an install.
        val activity = Robolectric.buildActivity(Activity::class.java).create().start().resume()
        await("the install") { names() == listOf("organic_install") }
        val option = sent().single().getJSONObject("eventData").getJSONObject("data").getJSONObject("option")
        // The install event carries the options: TIMEOUT of 60_000 ms is sent as 60 seconds.
        assertEquals(TIMEOUT / 1000, option.getLong("sessionTimeoutInSecond"))
        assertTrue(option.getBoolean("autoStartTrackingEnabled"))
        val timing = registry().get(TimingMetrics::class.java)
        // The count is written on the lifecycle runner after the event is handed on, so it may lag.
        await("session 1 counted") { timing.sessionCount == 1L }

        // A background and a return within the timeout stay in the session: the return is logged
        // as FOREGROUND and sends nothing, since the list below still holds only the install
        // before the expired one.
        activity.pause().stop()
        await("the background") { logged("LifecycleTrackingType={BACKGROUND}") == 1 }
        activity.restart().resume()
        await("the return") { logged("LifecycleTrackingType={FOREGROUND}") == 1 }
        activity.pause().stop()
        await("the second background") { logged("LifecycleTrackingType={BACKGROUND}") == 2 }
        val store = registry().get(LifecycleStore::class.java)
        // expire moves the stored last-background time back by twice the timeout, 120_000 ms, so
        // the next launch or foreground finds more than TIMEOUT elapsed and starts a new session.
        fun expire() { store.lastBackgroundTimestamp = store.lastBackgroundTimestamp!! - 2 * TIMEOUT }
        expire()
        activity.restart().resume()
        await("the expired session") { names() == listOf("organic_install", "foreground_with_session_expired") }
        await("session 2 counted") { timing.sessionCount == 2L }

        // Destroying the activity is logged as STOP, which also stores the last-background time
        // that expire then moves back.
        activity.pause().stop().destroy()
        await("the stop") { logged("LifecycleTrackingType={STOP}") == 1 }
        expire()
        // A new activity after the expired stop is a launch past the timeout, which the policy
        // calls OPEN and which is sent as organic_open.
        Robolectric.buildActivity(Activity::class.java).create().start().resume()
        await("the open") { names().last() == "organic_open" }
        await("session 3 counted") { timing.sessionCount == 3L }
    }

    private companion object {
        const val TIMEOUT = 60_000L
    }
}
