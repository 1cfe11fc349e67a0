/*
 * Counts tracked events and keeps the time of the latest one in a SessionState that is injected
 * lazily.
 */
package ai.lorletro.core.handlers;

import ai.lorletro.session.SessionState;

import di.Injector;

import model.TrackedEvent;

public final class EventRecorderImpl implements EventRecorder {

    /**
     * The SessionState is resolved on the first getValue call, not at construction.
     */
    private final kotlin.Lazy store$delegate = Injector.inject(SessionState.class);

    private final SessionState getStore() {
        return (SessionState) this.store$delegate.getValue();
    }

    @Override
    public void recordEvent(TrackedEvent event) {
        getStore().setEventCount(getStore().getEventCount() + 1L);
        // The stored time is overwritten, not compared, so an older event recorded later replaces
        // a newer timestamp.
        getStore().setLastEventTimestamp(Long.valueOf(event.getTimestamp()));
    }
}
