/*
 * Turns lifecycle states from LifecycleRunner into tracking events for registered observers. Each
 * state updates the injected BackupPolicy with its timestamp, and the LifecycleTrackingType it
 * returns is passed with the state to every listener in insertion order. start must come first,
 * because states received while the started flag is false are dropped. stop cancels the runner but
 * keeps it, while close releases the shared runner altogether.
 */
package lifecycle

import di.Injector
import java.util.concurrent.atomic.AtomicBoolean
import lifecyclemodel.LifecycleContext
import lifecyclemodel.LifecycleState
import lifecyclemodel.LifecycleTrackingType
import logging.Logger
import logging.objectId
import session.BackupPolicy

internal class LifecycleTracker : LifecycleDispatcher {

    private val stateStore: BackupPolicy by Injector.inject(BackupPolicy::class.java)
    private val started = AtomicBoolean(false)
    private val inBackground = AtomicBoolean(true)
    private val listeners: MutableList<LifecycleObserver> = mutableListOf()

    private fun subscribe() {
        // Every start adds another receive loop on the same channel, and with two loops each state
        // goes to only one of them.
        LifecycleRunner.observe { data ->
            if (!started.get()) return@observe

            Logger.info("Following app state detected: state={${data.state.name}}")

            when (data.state) {
                LifecycleState.LAUNCHED -> onAppLaunched(data)
                LifecycleState.FOREGROUNDED -> onAppInForegrounded(data)
                LifecycleState.BACKGROUNDED -> onAppInBackgrounded(data)
                LifecycleState.STOPPED -> onAppStopped(data)
            }

            // Matches what each handler already set: BACKGROUNDED and STOPPED give true, LAUNCHED
            // and FOREGROUNDED give false. It is skipped if a listener throws, since the runner
            // loop catches the exception.
            inBackground.set(data.state == LifecycleState.BACKGROUNDED || data.state == LifecycleState.STOPPED)
        }
    }

    override fun start() {
        // Set before subscribing so the first received state passes the started check.
        started.set(true)
        subscribe()
    }

    override fun stop() {
        started.set(false)
        LifecycleRunner.cancel()
    }

    private fun unsubscribe() {
        LifecycleRunner.release()
    }

    override fun close() {
        started.set(false)
        unsubscribe()
    }

    private fun onAppInBackgrounded(data: LifecycleContext) {
        Logger.debug("LifecycleTracker(${this.objectId()})#onAppInBackgrounded: {$data}")
        inBackground.set(true)

        onLifecycleEventDispatch(stateStore.onBackground(data.timestamp), data)
    }

    private fun onAppInForegrounded(data: LifecycleContext) {
        Logger.debug("LifecycleTracker(${this.objectId()})#onAppInForegrounded: {$data}")
        inBackground.set(false)

        onLifecycleEventDispatch(stateStore.onForeground(data.timestamp), data)
    }

    private fun onAppLaunched(data: LifecycleContext) {
        Logger.debug("LifecycleTracker(${this.objectId()})#onAppLaunched: {$data}")
        inBackground.set(false)

        onLifecycleEventDispatch(stateStore.onLaunched(data.timestamp), data)
    }

    private fun onAppStopped(data: LifecycleContext) {
        Logger.debug("LifecycleTracker(${this.objectId()})#onAppStopped: {$data}")
        inBackground.set(true)

        onLifecycleEventDispatch(stateStore.onStopped(data.timestamp), data)
    }

    override fun removeOnTrackLifecycleEventListener(listener: LifecycleObserver) {
        Logger.debug("LifecycleTracker(${this.objectId()})#removeOnTrackLifecycleEventListener: {${listener.objectId()}}")
        this.listeners.remove(listener)
    }

    override fun addOnTrackLifecycleEventListener(listener: LifecycleObserver) {
        Logger.debug("LifecycleTracker(${this.objectId()})#addOnTrackLifecycleEventListener: {${listener.objectId()}}")
        // Duplicates are kept, so a listener added twice is called twice per event, and one remove
        // takes out only one copy.
        this.listeners.add(listener)
    }

    private fun onLifecycleEventDispatch(eventType: LifecycleTrackingType, data: LifecycleContext) {
        // A listener exception stops the rest of this dispatch and reaches the runner loop, which
        // logs it.
        this.listeners.forEach {
            it.handle(eventType, data)
        }
    }
}
