package lifecycle

import lifecyclemodel.LifecycleContext
import lifecyclemodel.LifecycleTrackingType

/**
 * Receives each lifecycle state with the tracking type the policy gave it.
 */
interface LifecycleObserver {
    fun handle(type: LifecycleTrackingType, context: LifecycleContext)
}
