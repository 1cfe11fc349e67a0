package ai.lorletro.inference

import ai.lorletro.internal.network.body.InferencePayload
import ai.lorletro.internal.network.response.RequestInferenceResult

/**
 * Asks the inference server for the decision named [name]; failures reach the caller as exceptions.
 */
interface InferenceRepository {
    suspend fun requestInference(name: String, payload: InferencePayload): RequestInferenceResult
}
