/*
 * Session timing contract: lifecycle callbacks in, session count and duration statistics in
 * seconds out.
 */
package ai.lorletro.event;

public interface TimingMetrics {

    long getSessionCount();

    void onForeground(long timestamp);

    long getSessionMaxSec();

    void onBackground(long timestamp);

    long getSessionSumSec();

    void onSessionStart(long timestamp);

    Long getLastStart();

    long getSessionAvgSec();
}
