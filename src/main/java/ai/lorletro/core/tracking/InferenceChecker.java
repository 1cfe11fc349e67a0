package ai.lorletro.core.tracking;

import ai.lorletro.common.LorletroInference;

import ai.lorletro.core.event.InferencePolicy;

import di.Injector;

import pipeline.EventPipeline;

public final class InferenceChecker implements InferenceFilter {

    private final kotlin.Lazy inferenceFilter$delegate = Injector.inject(InferencePolicy.class);

    private final kotlin.Lazy eventTracker$delegate = Injector.inject(EventPipeline.class);

    private final InferencePolicy getInferenceFilter() {
        return (InferencePolicy) this.inferenceFilter$delegate.getValue();
    }

    private final EventPipeline getEventTracker() {
        return (EventPipeline) this.eventTracker$delegate.getValue();
    }

    @Override
    public boolean accept(LorletroInference inference) {
        // The enabled flag is read fresh on each call and passed to the policy together with the
        // inference.
        return getInferenceFilter().isAllowed(getEventTracker().isEnabled(), inference);
    }
}
