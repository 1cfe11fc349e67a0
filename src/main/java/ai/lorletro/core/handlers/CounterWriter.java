package ai.lorletro.core.handlers;

public interface CounterWriter extends InferenceListener {
    /**
     * Each lifecycle moment comes with its timestamp in milliseconds.
     */
    void onBackground(long timestamp);

    void onSessionStart(long timestamp);

    void onForeground(long timestamp);
}
