package ai.lorletro.internal.network.body

import ai.lorletro.parser.InferencePayloadSerializer
import co.ab180.core.common.parser.JsonName
import co.ab180.core.common.parser.RuleWith

/**
 * The body of an inference request.
 */
@RuleWith(InferencePayloadSerializer::class)
data class InferencePayload(
    @field:JsonName("deviceId") val deviceId: String?,
    @field:JsonName("parameters") val parameters: Map<String, Any>?,
    @field:JsonName("contexts") val contexts: Contexts,
)
