package ai.lorletro.core.tracking;

import ai.lorletro.common.LorletroInference;

public interface InferenceFilter {
    /**
     * InferenceChecker decides through the event InferenceFilter and also passes in whether the
     * EventPipeline is enabled.
     */
    boolean accept(LorletroInference lorletroInference);
}
