/*
 * Implements the tracking InferenceFilter by delegating to the event package's InferenceFilter,
 * and passes along whether the EventPipeline is enabled.
 */
package ai.lorletro.core.tracking;

import ai.lorletro.common.LorletroInference;


import di.Injector;

import pipeline.EventPipeline;

public final class InferenceChecker implements InferenceFilter {

    private final kotlin.Lazy inferenceFilter$delegate = Injector.inject(ai.lorletro.event.InferenceFilter.class);

    private final kotlin.Lazy eventTracker$delegate = Injector.inject(EventPipeline.class);

    private final ai.lorletro.event.InferenceFilter getInferenceFilter() {
        return (ai.lorletro.event.InferenceFilter) this.inferenceFilter$delegate.getValue();
    }

    private final EventPipeline getEventTracker() {
        return (EventPipeline) this.eventTracker$delegate.getValue();
    }

    @Override
    public boolean accept(LorletroInference inference) {
        // Both the pipeline state and the inference go to isAllowed. The decision, including how a
        // disabled pipeline is treated, is made there and not here.
        return getInferenceFilter().isAllowed(getEventTracker().isEnabled(), inference);
    }
}
