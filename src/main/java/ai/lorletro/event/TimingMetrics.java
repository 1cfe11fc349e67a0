package ai.lorletro.event;

/**
 * Session timing figures; TimingMetricsImpl keeps them in SessionStore.
 */
public interface TimingMetrics {

    long getActiveTime();

    void setActiveTime(long time);

    long getIdleTime();

    void setIdleTime(long time);

    long getTotalTime();

    void setTotalTime(long time);

    Long getLastStart();

    long getAverageTime();
}
