/*
 * Decides whether an inference passes, given an incoming allowed flag.
 */
package ai.lorletro.event;

import ai.lorletro.common.LorletroInference;

public interface InferenceFilter {
    boolean isAllowed(boolean allowed, LorletroInference inference);
}
