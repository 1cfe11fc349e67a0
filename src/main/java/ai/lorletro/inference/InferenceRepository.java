package ai.lorletro.inference;

import ai.lorletro.internal.network.body.InferencePayload;

import k9.f_2;

/**
 * The result comes back as a plain Object that callers must cast.
 */
public interface InferenceRepository {
    Object requestInference(String url, InferencePayload requestBody, f_2 continuation);
}
