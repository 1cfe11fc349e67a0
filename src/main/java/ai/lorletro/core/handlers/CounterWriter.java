package ai.lorletro.core.handlers;

public interface CounterWriter extends InferenceListener {
    /**
     * All three counter operations take the count as a long.
     */
    void addCount(long count);

    void flushCount(long count);

    void setCount(long count);
}
