/*
 * Sends user events into the EventPipeline after two gates: the country check and the pipeline's
 * enabled flag. An event that passes both is wrapped in a TrackedEvent and tracked as UNDEFINED
 * from USER. The same instance then goes to the InferenceEventListener, and a debug line is
 * logged. All three dependencies are resolved lazily through Injector on first use.
 */
package ai.lorletro.core.tracking;

import ai.lorletro.event.CountryGate;

import ai.lorletro.event.InferenceEventListener;

import di.Injector;

import java.util.Map;

import logging.Logger;

import model.EventSource;

import model.EventType;

import model.TrackedEvent;

import pipeline.EventPipeline;

public final class EventTracker implements EventAggregator {

    private final kotlin.Lazy tracker$delegate = Injector.inject(EventPipeline.class);

    private final kotlin.Lazy inferenceEventListener$delegate = Injector.inject(InferenceEventListener.class);

    private final kotlin.Lazy countryGate$delegate = Injector.inject(CountryGate.class);

    private final InferenceEventListener getInferenceEventListener() {
        return (InferenceEventListener) this.inferenceEventListener$delegate.getValue();
    }

    private final CountryGate getCountryGate() {
        return (CountryGate) this.countryGate$delegate.getValue();
    }

    private final EventPipeline getTracker() {
        return (EventPipeline) this.tracker$delegate.getValue();
    }

    @Override
    public void aggregate(String eventName, Map<String, ? extends Object> eventLabel, Map<String, ? extends Object> metadata) {
        // The country gate runs first, so a blocked country logs a warning even when the pipeline
        // is disabled; country() is called only to build that message.
        if (!getCountryGate().isCountryAllowed()) {
            Logger.shared.warn("trackEvent is ignored because country is not allowed: country={" + getCountryGate().country() + "}");
            return;
        }
        // A disabled pipeline drops the event silently, with no log line.
        if (!getTracker().isEnabled()) {
            return;
        }

        // The timestamp is now, and the event carries no extra data.
        TrackedEvent adEvent = new TrackedEvent(eventName, (Map<String, Object>) eventLabel, (Map<String, Object>) metadata);
        // The pipeline sees the event before the listener does; the final argument is always null
        // here.
        getTracker().track(EventType.UNDEFINED, EventSource.USER, adEvent, null);
        getInferenceEventListener().recordEvent(adEvent);

        Logger.shared.debug("Aggregating event: category={inApp(" + eventName + ")}");
    }
}
