/*
 * Declares the mutable statistics that each Contexts copies under the same names: event and
 * purchase counts and timestamps, the stage, ad and currency maps, and the level. Session timing
 * such as sessionCount and sessionSumSec lives in SessionStore instead.
 */
package ai.lorletro.session

/**
 * The session statistics that the handlers keep and every Contexts reports. The names are those of
 * the Contexts fields; a null timestamp, level or map means "never recorded".
 */
interface SessionState {
    /**
     * This is nullable here, yet Contexts.installTimestamp is a non-null Long, so code that builds
     * a Contexts must supply a value when this reads null.
     */
    var installTimestamp: Long?

    var eventCount: Long
    var lastEventTimestamp: Long?

    var currentStartedStages: Map<String, Long>?
    var maxStartedStages: Map<String, Long>?
    var lastEventStartedStageAttributes: Map<String, String>?
    var lastEventStartedStageTimestamps: Map<String, Long>?
    var inSessionLastEventStartedStageTimestamps: Map<String, Long>?
    var eventStartedStageCounts: Map<String, Long>?

    var currentFinishedStages: Map<String, Long>?
    var maxFinishedStages: Map<String, Long>?
    var lastEventFinishedStageAttributes: Map<String, String>?
    var lastEventFinishedStageTimestamps: Map<String, Long>?
    var inSessionLastEventFinishedStageTimestamps: Map<String, Long>?
    var eventFinishedStageCounts: Map<String, Long>?
    var currentTotalFinishedStages: Map<String, Long>?

    var lastEcpmValues: Map<String, Double>?
    var lastEcpmCurrencies: Map<String, String>?
    var eventIaaCounts: Map<String, Long>?
    var lastEventIaaTimestamps: Map<String, Long>?
    var inSessionLastEventIaaTimestamps: Map<String, Long>?

    var eventIapCount: Long
    var lastEventIapTimestamp: Long?
    var inSessionLastEventIapTimestamp: Long?

    var currentHardCurrencies: Map<String, String>?
    var currentSoftCurrencies: Map<String, String>?

    var currentLevel: Long?
    var maxLevel: Long?
    var lastEventAchieveLevelTimestamp: Long?
}
