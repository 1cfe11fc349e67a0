/*
 * Declares an observer that adds and removes itself with register and unregister, and receives
 * each tracked lifecycle transition, with its context, through handle.
 */
package ai.lorletro.lifecycle;

import lifecycle.LifecycleObserver;

import lifecyclemodel.LifecycleContext;
import lifecyclemodel.LifecycleTrackingType;

public interface LifecycleHandler extends LifecycleObserver {
    void register();

    @Override
    void handle(LifecycleTrackingType type, LifecycleContext context);

    void unregister();
}
