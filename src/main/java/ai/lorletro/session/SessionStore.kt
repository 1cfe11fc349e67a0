package ai.lorletro.session

/**
 * The session timing that TimingMetricsImpl keeps: the current session's timestamps (milliseconds)
 * and the running sums and maximum of session lengths (seconds).
 */
interface SessionStore {
    var currentSessionStartTimestamp: Long?
    var currentSessionForegroundTimestamp: Long?
    var currentSessionBackgroundTimestamp: Long?
    var currentSessionSumSec: Long
    var sessionSumSec: Long
    var sessionMaxSec: Long
    var sessionCount: Long
}
