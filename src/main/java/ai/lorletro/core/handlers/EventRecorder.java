/*
 * Listener contract that is handed each TrackedEvent to record.
 */
package ai.lorletro.core.handlers;

import model.TrackedEvent;

public interface EventRecorder extends InferenceListener {
    void recordEvent(TrackedEvent event);
}
