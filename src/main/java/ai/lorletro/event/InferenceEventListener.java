package ai.lorletro.event;

import model.TrackedEvent;

/**
 * Hands events, context attribute changes and session moments to the statistics handlers.
 */
public interface InferenceEventListener {

    void recordEvent(TrackedEvent event);

    void put(String key, Object value);

    void remove(String key);

    void putString(String key, String value);

    void putWithTag(String tag, String key, Object value);

    void contains(String key);

    void reset();

    void onSessionStart(long timestamp);

    void onForeground(long timestamp);

    void onBackground(long timestamp);
}
