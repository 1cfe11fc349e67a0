package ai.lorletro.internal.network.response

import ai.lorletro.parser.SuggestedInferenceJsonParser
import co.ab180.core.common.parser.JsonName
import co.ab180.core.common.parser.RuleWith

/**
 * The server's decision: the action to take and its parameters.
 */
@RuleWith(SuggestedInferenceJsonParser::class)
data class SuggestedInference(
    @field:JsonName("action") val action: String,
    @field:JsonName("parameters") val parameters: Map<String, Any?>?,
)
