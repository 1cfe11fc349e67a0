package lifecycle

import java.io.Closeable

/**
 * Hands the app's lifecycle states to its listeners between [start] and [stop].
 */
interface LifecycleDispatcher : Closeable {
    fun start()

    fun stop()

    fun addOnTrackLifecycleEventListener(listener: LifecycleObserver)

    fun removeOnTrackLifecycleEventListener(listener: LifecycleObserver)
}
