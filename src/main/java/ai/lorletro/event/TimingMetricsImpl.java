/*
 * Tracks session timing in the SessionStore: session count, total and longest seconds, plus the
 * current session's banked seconds and its foreground and background timestamps. onSessionStart
 * rolls the current session into the totals and starts a new one in the foreground. onBackground
 * banks the span since the last foreground time, and onForeground starts a new span. The getters
 * add the span still running when the app is in the foreground, so they reflect time up to the
 * moment they are read.
 */
package ai.lorletro.event;

import ai.lorletro.session.SessionStore;

import kotlin.Lazy;

import java.util.concurrent.TimeUnit;

import di.Injector;

public final class TimingMetricsImpl implements TimingMetrics {

    /**
     * All timing state lives in the SessionStore; this class holds none itself.
     */
    private final Lazy storeProvider = Injector.inject(SessionStore.class);

    private final SessionStore getStore() {
        return (SessionStore) storeProvider.getValue();
    }

    // Seconds elapsed since the stored pause time, counted only while started and not ended.
    private final long getPendingSeconds() {
        Long lastStart = getLastStart();
        // Before the first onSessionStart there is no current session, so nothing is pending.
        if (lastStart == null) {
            return 0;
        }
        boolean notEnded = false;
        // A stored background timestamp means the running span was already banked by onBackground.
        if (getStore().getCurrentSessionBackgroundTimestamp() == null) {
            notEnded = true;
        }
        if (!notEnded) {
            return 0;
        }
        Number pause = getStore().getCurrentSessionForegroundTimestamp();
        if (pause != null) {
            // toSeconds truncates; e.g. foreground at 4,000 ms and now at 9,999 ms give 5 s.
            return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - pause.longValue());
        }
        return 0;
    }

    @Override
    public long getSessionCount() {
        return getStore().getSessionCount();
    }

    @Override
    public long getSessionMaxSec() {
        // Whichever is larger: the longest stored session or the current one with its pending
        // seconds.
        return Math.max(getStore().getSessionMaxSec(), getStore().getCurrentSessionSumSec() + getPendingSeconds());
    }

    @Override
    public long getSessionSumSec() {
        // Adds closed sessions, the current session's banked seconds and the running span; e.g.
        // 100 + 20 + 5 gives 125.
        return getStore().getSessionSumSec() + getStore().getCurrentSessionSumSec() + getPendingSeconds();
    }

    @Override
    public void onForeground(long timestamp) {
        // Clearing the background timestamp lets getPendingSeconds count from this foreground time
        // again.
        getStore().setCurrentSessionForegroundTimestamp(Long.valueOf(timestamp));
        getStore().setCurrentSessionBackgroundTimestamp(null);
    }

    @Override
    public void onBackground(long timestamp) {
        // Set first, so the getters stop counting pending seconds from here on.
        getStore().setCurrentSessionBackgroundTimestamp(Long.valueOf(timestamp));
        SessionStore store = getStore();
        // Holds the current session's seconds banked so far; the new span is added to it.
        long idle = store.getCurrentSessionSumSec();
        Number pause = getStore().getCurrentSessionForegroundTimestamp();
        long seconds = 0;
        if (pause != null) {
            long pauseAt = pause.longValue();
            // Example: timestamp 10,500 and pause 4,000 add 6 s to the current session; with no
            // pause nothing is added.
            seconds = TimeUnit.MILLISECONDS.toSeconds(timestamp - pauseAt);
        }
        store.setCurrentSessionSumSec(idle + seconds);
    }

    @Override
    public void onSessionStart(long timestamp) {
        SessionStore store = getStore();
        // Order matters: the sum and the max read the current session's seconds before they are
        // reset below.
        store.setSessionCount(store.getSessionCount() + 1);
        SessionStore store2 = getStore();
        // Banks the previous session's seconds into the running total.
        store2.setSessionSumSec(store2.getSessionSumSec() + getStore().getCurrentSessionSumSec());
        getStore().setSessionMaxSec(Math.max(getStore().getSessionMaxSec(), getStore().getCurrentSessionSumSec()));
        // The new session starts in the foreground with no banked seconds, so pending time runs
        // from this timestamp.
        getStore().setCurrentSessionStartTimestamp(Long.valueOf(timestamp));
        getStore().setCurrentSessionForegroundTimestamp(Long.valueOf(timestamp));
        getStore().setCurrentSessionBackgroundTimestamp(null);
        getStore().setCurrentSessionSumSec(0L);
    }

    @Override
    public Long getLastStart() {
        return getStore().getCurrentSessionStartTimestamp();
    }

    @Override
    public long getSessionAvgSec() {
        // Integer division, e.g. 125 s over 2 sessions gives 62, and zero sessions give 0 rather
        // than a division by zero. The sum includes the current session, which the count already
        // includes once onSessionStart has run.
        return getSessionCount() != 0 ? getSessionSumSec() / getSessionCount() : 0;
    }
}
