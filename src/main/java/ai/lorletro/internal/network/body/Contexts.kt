package ai.lorletro.internal.network.body

import ai.lorletro.parser.ContextsJsonParser
import co.ab180.core.common.parser.JsonName
import co.ab180.core.common.parser.RuleWith

/**
 * What the device, the app and the session look like when an inference is requested: the SDK and
 * device, session timing, the session statistics of SessionState, and the context attributes.
 */
@RuleWith(ContextsJsonParser::class)
data class Contexts(
    @field:JsonName("appVersion") val appVersion: String,
    @field:JsonName("sdkVersion") val sdkVersion: String,
    @field:JsonName("sdkAttributes") val sdkAttributes: Map<String, Any>,
    @field:JsonName("countryCode") val countryCode: String,
    @field:JsonName("platform") val platform: String,
    @field:JsonName("timezone") val timezone: String,
    @field:JsonName("languageCode") val languageCode: String,
    @field:JsonName("currentTimestamp") val currentTimestamp: Long,
    @field:JsonName("installTimestamp") val installTimestamp: Long,
    @field:JsonName("externalUserId") val externalUserId: String?,
    @field:JsonName("sessionStartTimestamp") val sessionStartTimestamp: Long,
    @field:JsonName("sessionCount") val sessionCount: Long,
    @field:JsonName("sessionSumSec") val sessionSumSec: Long,
    @field:JsonName("sessionAvgSec") val sessionAvgSec: Long,
    @field:JsonName("sessionMaxSec") val sessionMaxSec: Long,
    @field:JsonName("currentLevel") val currentLevel: Long?,
    @field:JsonName("maxLevel") val maxLevel: Long?,
    @field:JsonName("lastEventAchieveLevelTimestamp") val lastEventAchieveLevelTimestamp: Long?,
    @field:JsonName("currentStartedStages") val currentStartedStages: Map<String, Long>?,
    @field:JsonName("maxStartedStages") val maxStartedStages: Map<String, Long>?,
    @field:JsonName("lastEventStartedStageAttributes") val lastEventStartedStageAttributes: Map<String, String>?,
    @field:JsonName("lastEventStartedStageTimestamps") val lastEventStartedStageTimestamps: Map<String, Long>?,
    @field:JsonName("inSessionLastEventStartedStageTimestamps") val inSessionLastEventStartedStageTimestamps: Map<String, Long>?,
    @field:JsonName("eventStartedStageCounts") val eventStartedStageCounts: Map<String, Long>?,
    @field:JsonName("currentFinishedStages") val currentFinishedStages: Map<String, Long>?,
    @field:JsonName("maxFinishedStages") val maxFinishedStages: Map<String, Long>?,
    @field:JsonName("lastEventFinishedStageAttributes") val lastEventFinishedStageAttributes: Map<String, String>?,
    @field:JsonName("lastEventFinishedStageTimestamps") val lastEventFinishedStageTimestamps: Map<String, Long>?,
    @field:JsonName("inSessionLastEventFinishedStageTimestamps") val inSessionLastEventFinishedStageTimestamps: Map<String, Long>?,
    @field:JsonName("eventFinishedStageCounts") val eventFinishedStageCounts: Map<String, Long>?,
    @field:JsonName("currentTotalFinishedStages") val currentTotalFinishedStages: Map<String, Long>?,
    @field:JsonName("lastEcpmValues") val lastEcpmValues: Map<String, Double>?,
    @field:JsonName("lastEcpmCurrencies") val lastEcpmCurrencies: Map<String, String>?,
    @field:JsonName("eventIaaCounts") val eventIaaCounts: Map<String, Long>?,
    @field:JsonName("lastEventIaaTimestamps") val lastEventIaaTimestamps: Map<String, Long>?,
    @field:JsonName("inSessionLastEventIaaTimestamps") val inSessionLastEventIaaTimestamps: Map<String, Long>?,
    @field:JsonName("eventIapCount") val eventIapCount: Long,
    @field:JsonName("lastEventIapTimestamp") val lastEventIapTimestamp: Long?,
    @field:JsonName("inSessionLastEventIapTimestamp") val inSessionLastEventIapTimestamp: Long?,
    @field:JsonName("currentHardCurrencies") val currentHardCurrencies: Map<String, String>?,
    @field:JsonName("currentSoftCurrencies") val currentSoftCurrencies: Map<String, String>?,
    @field:JsonName("eventCount") val eventCount: Long,
    @field:JsonName("lastEventTimestamp") val lastEventTimestamp: Long?,
    @field:JsonName("attributes") val attributes: Map<String, Any>?,
)
