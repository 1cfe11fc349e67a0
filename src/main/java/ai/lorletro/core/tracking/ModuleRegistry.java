/*
 * Container for the tracking modules. registerModules adds one instance of each of six
 * implementations, and each typed getter looks up an entry by an interface's simple name. A getter
 * returns null when the entry under that name is not an instance of the wanted interface, so
 * lookups made before registerModules, or after unregisterModules, give null.
 */
package ai.lorletro.core.tracking;

import sdk.internal.shared.module.base.ModuleContainer;

/**
 * Registers the tracking modules and looks them up by their interface's simple name.
 */
public final class ModuleRegistry extends ModuleContainer {

    /**
     * Drops every registered module; registerModules adds them again.
     */
    public void unregisterModules() {
        clearModules();
    }

    public void registerModules() {
        // The getters expect each instance under the simple name of an interface it implements;
        // for example, EventTracker is expected under "EventAggregator".
        addModules(new ModuleStarter(), new EventTracker(), new UserIdTracker(), new PropertyTrackerImpl(),
                new InferenceChecker(), new PairMatcherImpl());
    }

    public final ModuleLifecycle getModuleLifecycle() {
        // The instanceof test turns a missing or mismatched entry into null instead of a
        // ClassCastException.
        Object obj = ModuleContainer.getModules(this).get(ModuleLifecycle.class.getSimpleName());
        return (ModuleLifecycle) (obj instanceof ModuleLifecycle ? obj : null);
    }

    public final UserTracker getUserTracker() {
        Object obj = ModuleContainer.getModules(this).get(UserTracker.class.getSimpleName());
        return (UserTracker) (obj instanceof UserTracker ? obj : null);
    }

    public final PropertyTracker getPropertyTracker() {
        Object obj = ModuleContainer.getModules(this).get(PropertyTracker.class.getSimpleName());
        return (PropertyTracker) (obj instanceof PropertyTracker ? obj : null);
    }

    public final PairMatcher getPairMatcher() {
        Object obj = ModuleContainer.getModules(this).get(PairMatcher.class.getSimpleName());
        return (PairMatcher) (obj instanceof PairMatcher ? obj : null);
    }

    public final EventAggregator getEventAggregator() {
        Object obj = ModuleContainer.getModules(this).get(EventAggregator.class.getSimpleName());
        return (EventAggregator) (obj instanceof EventAggregator ? obj : null);
    }

    /**
     * This returns the core.tracking InferenceFilter, which is InferenceChecker, and not the event
     * package's interface that has the same simple name.
     */
    public final InferenceFilter getInferenceFilter() {
        Object obj = ModuleContainer.getModules(this).get(InferenceFilter.class.getSimpleName());
        return (InferenceFilter) (obj instanceof InferenceFilter ? obj : null);
    }
}
