/*
 * Implements ModuleLifecycle by driving three injected components: LifecycleHandler,
 * LifecycleDispatcher and EventPipeline. startAll brings them up in that order, and stopAll takes
 * them down in reverse. applyConfig starts everything only when the options hold an event module
 * config that is enabled. isEnabled reflects the pipeline alone, and release does nothing.
 */
package ai.lorletro.core.tracking;

import ai.lorletro.LorletroOption;

import ai.lorletro.lifecycle.LifecycleHandler;

import di.Injector;

import lifecycle.LifecycleDispatcher;

import pipeline.EventPipeline;

public final class ModuleStarter implements ModuleLifecycle {

    private final kotlin.Lazy option$delegate = Injector.inject(LorletroOption.class);

    private final kotlin.Lazy tracker$delegate = Injector.inject(EventPipeline.class);

    private final kotlin.Lazy lifecycleDispatcher$delegate = Injector.inject(LifecycleDispatcher.class);

    private final kotlin.Lazy lifecycleHandler$delegate = Injector.inject(LifecycleHandler.class);

    private final LifecycleHandler getLifecycleHandler() {
        return (LifecycleHandler) this.lifecycleHandler$delegate.getValue();
    }

    private final LifecycleDispatcher getLifecycleDispatcher() {
        return (LifecycleDispatcher) this.lifecycleDispatcher$delegate.getValue();
    }

    private final LorletroOption getOption() {
        return (LorletroOption) this.option$delegate.getValue();
    }

    private final EventPipeline getEventPipeline() {
        return (EventPipeline) this.tracker$delegate.getValue();
    }

    @Override
    public boolean isEnabled() {
        return getEventPipeline().isEnabled();
    }

    @Override
    public void startAll() {
        // The handler is registered before the dispatcher and the pipeline start.
        getLifecycleHandler().register();
        getLifecycleDispatcher().start();
        getEventPipeline().start();
    }

    @Override
    public void stopAll() {
        // This is the reverse of startAll: the pipeline stops first and the handler is
        // unregistered last.
        getEventPipeline().stop();
        getLifecycleDispatcher().stop();
        getLifecycleHandler().unregister();
    }

    /**
     * There is nothing to free; unlike the interface, this override declares no IOException.
     */
    @Override
    public void release() {

    }

    @Override
    public void applyConfig() {
        // A null or disabled config leaves the components as they are, because nothing here calls
        // stopAll.
        if (getOption().getEventModuleConfig$lorletro_release() != null
                && getOption().getEventModuleConfig$lorletro_release().isEnabled()) {
            // Each call with an enabled config runs startAll again, so register and every start
            // run once more.
            startAll();
        }
    }
}
