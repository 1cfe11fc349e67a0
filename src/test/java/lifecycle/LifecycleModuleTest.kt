/*
 * Drives real Robolectric activities through a LifecycleModule loaded into a DI container and
 * checks the (state, tracking type) pairs that LifecycleDispatcher reports. The first launch is
 * INSTALL. Later launches are REOPEN within the session timeout and OPEN after it. A return to the
 * foreground is FOREGROUND or FOREGROUND_WITH_SESSION_EXPIRED, going to the background is
 * BACKGROUND, and destroying the last activity is STOP. Expiry is simulated by moving
 * LifecycleStore's last background time back, not by waiting. setUp registers the listener before
 * starting the dispatcher and initialises the provider last; tearDown closes every Closeable in
 * the container and unloads the module.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import co.ab180.core.lifecycle.provider.LifecycleProvider
import di.Binding
import di.ContainerBuilder
import di.Containers
import di.Registry
import java.io.Closeable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import lifecyclemodel.LifecycleContext
import lifecyclemodel.LifecycleState
import lifecyclemodel.LifecycleState.BACKGROUNDED
import lifecyclemodel.LifecycleState.FOREGROUNDED
import lifecyclemodel.LifecycleState.LAUNCHED
import lifecyclemodel.LifecycleState.STOPPED
import lifecyclemodel.LifecycleTrackingType
import lifecyclemodel.LifecycleTrackingType.BACKGROUND
import lifecyclemodel.LifecycleTrackingType.FOREGROUND
import lifecyclemodel.LifecycleTrackingType.FOREGROUND_WITH_SESSION_EXPIRED
import lifecyclemodel.LifecycleTrackingType.INSTALL
import lifecyclemodel.LifecycleTrackingType.OPEN
import lifecyclemodel.LifecycleTrackingType.REOPEN
import lifecyclemodel.LifecycleTrackingType.STOP
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import store.LifecycleStore

@RunWith(RobolectricTestRunner::class)
class LifecycleModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A blocking queue lets expect wait for events that may be delivered on another thread.
     */
    private val received = LinkedBlockingQueue<Pair<LifecycleState, LifecycleTrackingType>>()
    private lateinit var container: Registry
    private lateinit var dispatcher: LifecycleDispatcher
    private val provider = LifecycleProvider("test")

    @Before
    fun setUp() {
        // The container binds Context to the application before the module's registrations are
        // added.
        container = Containers.create { it.include(ContainerBuilder.build { bindings.add(Binding(Context::class.java) { app }) }) }
        container.register(LifecycleModule.load(app, LifecycleModuleConfig("test", TIMEOUT)))
        dispatcher = container.get(LifecycleDispatcher::class.java)
        // The listener is added before start, so the first event cannot be missed.
        dispatcher.addOnTrackLifecycleEventListener(object : LifecycleObserver {
            override fun handle(type: LifecycleTrackingType, context: LifecycleContext) {
                received.add(context.state to type)
            }
        })
        dispatcher.start()
        provider.init(app, true)
    }

    @After
    fun tearDown() {
        // Unloading after each test means the next setUp starts from a fresh load.
        container.getAll(Closeable::class.java).forEach { it.close() }
        LifecycleModule.unload()
    }

    private fun expect(state: LifecycleState, type: LifecycleTrackingType) =
        assertEquals(state to type, received.poll(5, TimeUnit.SECONDS))

    /** Moves the stored time the app left the foreground back past the session timeout. */
    private fun expireSession() {
        val store = container.get(LifecycleStore::class.java)
        // Subtracting 2 * 60,000 ms puts the last background time a full timeout beyond the limit.
        // The !! needs a background to have been recorded, so call this only after a BACKGROUNDED
        // event.
        store.lastBackgroundTimestamp = store.lastBackgroundTimestamp!! - 2 * TIMEOUT
    }

    private fun launch() = Robolectric.buildActivity(Activity::class.java).create().start().resume()

    @Test
    fun firstLaunchIsInstallThenLaunchesReopenWithinTimeoutAndOpenAfterIt() {
        // Two full launch, background, destroy cycles: the first gives INSTALL, and the second
        // gives REOPEN because it comes within the timeout.
        for (type in listOf(INSTALL, REOPEN)) {
            val activity = launch()
            expect(LAUNCHED, type)
            activity.pause().stop()
            expect(BACKGROUNDED, BACKGROUND)
            activity.destroy()
            expect(STOPPED, STOP)
        }
        // Once the session has expired, the same kind of launch gives OPEN instead of REOPEN.
        expireSession()
        launch()
        expect(LAUNCHED, OPEN)
    }

    @Test
    fun foregroundIsPlainWithinTimeoutAndExpiredAfterItAndLastActivityEndStops() {
        val activity = launch()
        expect(LAUNCHED, INSTALL)
        activity.pause().stop()
        expect(BACKGROUNDED, BACKGROUND)
        // Coming back to the same activity counts as FOREGROUNDED, not LAUNCHED.
        activity.restart().resume()
        expect(FOREGROUNDED, FOREGROUND)

        activity.pause().stop()
        expect(BACKGROUNDED, BACKGROUND)
        expireSession()
        activity.restart().resume()
        expect(FOREGROUNDED, FOREGROUND_WITH_SESSION_EXPIRED)

        activity.pause().stop()
        expect(BACKGROUNDED, BACKGROUND)
        activity.destroy()
        expect(STOPPED, STOP)
    }

    @Test
    fun disabledProviderAndStoppedTrackerDoNotActUntilStartedAgain() {
        // While the provider is disabled, the launch produces no event.
        provider.setEnabled(app, false)
        val activity = launch()
        provider.setEnabled(app, true)
        activity.pause().stop()
        // The launch made while disabled never arrives; the first state is the later background.
        expect(BACKGROUNDED, BACKGROUND)

        // The restart happens while the dispatcher is stopped, so only the stop after start
        // reaches the queue.
        dispatcher.stop()
        activity.restart()
        dispatcher.start()
        activity.stop()
        expect(BACKGROUNDED, BACKGROUND)
    }

    private companion object {
        /**
         * One minute, in milliseconds, used as the session timeout.
         */
        const val TIMEOUT = 60_000L
    }
}
