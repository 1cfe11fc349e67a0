package ai.lorletro.internal.network.response

import ai.lorletro.parser.InferenceResultJsonParser
import co.ab180.core.common.parser.JsonName
import co.ab180.core.common.parser.RuleWith

/**
 * The inference server's answer; [suggested] is null when it has no decision.
 */
@RuleWith(InferenceResultJsonParser::class)
data class RequestInferenceResult(
    @field:JsonName("suggested") val suggested: SuggestedInference?,
)
