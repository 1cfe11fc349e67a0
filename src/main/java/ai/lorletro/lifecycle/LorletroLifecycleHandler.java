/*
 * Turns app lifecycle transitions into pipeline pause and resume calls, tracked events, and
 * session and inference timing notifications. register and unregister add and remove this handler
 * as a listener on the dispatcher. handle picks one of four private handlers from the context
 * state, and each handler then uses the tracking type to choose a sub-case. Each handler that
 * touches timing reads the clock once, so the pipeline event, the session tracker and the
 * inference listener all receive the same timestamp. Only event tracking passes through the
 * country gate; pause, resume and timing calls always run.
 */
package ai.lorletro.lifecycle;

import ai.lorletro.LorletroOption;
import ai.lorletro.adapt.OptionMapper;
import ai.lorletro.event.CountryGate;
import ai.lorletro.event.InferenceEventListener;
import ai.lorletro.event.TimingMetrics;

import di.Injector;

import model.Event;
import model.EventSource;
import model.EventType;

import kotlin.Lazy;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import lifecycle.LifecycleDispatcher;

import lifecyclemodel.LifecycleContext;
import lifecyclemodel.LifecycleTrackingType;

import logging.Logger;
import logging.LoggerKt;

import pipeline.EventPipeline;

public final class LorletroLifecycleHandler implements LifecycleHandler {
    /**
     * Each dependency is a raw Lazy resolved through the Injector on its first getValue, which
     * happens in the typed getters at the end of the class where the cast is made.
     */
    private final Lazy option = Injector.inject(LorletroOption.class);
    private final Lazy eventTracker = Injector.inject(EventPipeline.class);
    private final Lazy lifecycleDispatcher = Injector.inject(LifecycleDispatcher.class);
    private final Lazy sessionTracker = Injector.inject(TimingMetrics.class);
    private final Lazy inferenceListener = Injector.inject(InferenceEventListener.class);
    private final Lazy countryGate = Injector.inject(CountryGate.class);

    @Override
    public void register() {
        getLifecycleDispatcher().addOnTrackLifecycleEventListener(this);
    }

    @Override
    public void unregister() {
        getLifecycleDispatcher().removeOnTrackLifecycleEventListener(this);
    }

    private void onAppInBackgrounded(LifecycleTrackingType type, LifecycleContext context) {
        logLifecycle("onAppInBackgrounded", type, context);
        // The pipeline is paused before the timing listeners are told, and both listeners get the
        // same timestamp.
        long now = System.currentTimeMillis();
        getEventTracker().pause();
        getSessionTracker().onBackground(now);
        getInferenceListener().onBackground(now);
    }

    private void onAppInForegrounded(LifecycleTrackingType type, LifecycleContext context) {
        logLifecycle("onAppInForegrounded", type, context);
        long now = System.currentTimeMillis();
        // FOREGROUND continues the current session. FOREGROUND_WITH_SESSION_EXPIRED also tracks an
        // expiry event and starts a new session. Any other type is only logged and changes
        // nothing.
        switch (type) {
            case FOREGROUND:
                getEventTracker().resume();
                getSessionTracker().onForeground(now);
                getInferenceListener().onForeground(now);
                break;
            case FOREGROUND_WITH_SESSION_EXPIRED:
                getEventTracker().resume();
                // The pipeline is resumed before the expiry event is tracked, the same order the
                // launch path uses.
                trackEvent(new Event(EventType.FOREGROUND_WITH_SESSION_EXPIRED, null, now));
                getSessionTracker().onSessionStart(now);
                getInferenceListener().onSessionStart(now);
                break;
            default:
                Logger.shared.warn("LifecycleTrackingType is wrong at onAppInForegrounded. type={" + type + "}");
                break;
        }
    }

    private void onAppLaunched(LifecycleTrackingType type, LifecycleContext context) {
        logLifecycle("onAppLaunched", type, context);
        long now = System.currentTimeMillis();
        Event event;
        // INSTALL and OPEN only build an event here and continue to the shared steps after the
        // switch. REOPEN behaves like a plain foreground and returns early without tracking or
        // starting a session.
        switch (type) {
            case INSTALL:
                // The install event is the only one with a payload: the flattened option map under
                // "option" and the wrapper option under "wrapperOption".
                event = new Event(EventType.ORGANIC_INSTALL, null, now, EventSource.SDK,
                        MapsKt.mapOf(TuplesKt.to("option", OptionMapper.toMap(getOption())),
                                TuplesKt.to("wrapperOption", getOption().getSdkWrapperOption$lorletro_release())));
                break;
            case OPEN:
                event = new Event(EventType.ORGANIC_OPEN, null, now);
                break;
            case REOPEN:
                getEventTracker().resume();
                getSessionTracker().onForeground(now);
                getInferenceListener().onForeground(now);
                return;
            default:
                Logger.shared.warn("LifecycleTrackingType is wrong at onAppLaunched. type={" + type + "}");
                return;
        }

        // Session timing is started even when the country gate drops the event, because trackEvent
        // returns without signalling the caller.
        getEventTracker().resume();
        trackEvent(event);
        getSessionTracker().onSessionStart(now);
        getInferenceListener().onSessionStart(now);
    }

    /**
     * Unlike backgrounding, stopping records no idle time and does not notify the inference listener.
     */
    private void onAppStopped(LifecycleTrackingType type, LifecycleContext context) {
        logLifecycle("onAppStopped", type, context);
        getEventTracker().pause();
    }

    @Override
    public void handle(LifecycleTrackingType type, LifecycleContext context) {
        // Dispatch depends only on the context state, and the tracking type is interpreted inside
        // each handler. Any state not listed is ignored without logging.
        switch (context.getState()) {
            case LAUNCHED:
                onAppLaunched(type, context);
                break;
            case FOREGROUNDED:
                onAppInForegrounded(type, context);
                break;
            case BACKGROUNDED:
                onAppInBackgrounded(type, context);
                break;
            case STOPPED:
                onAppStopped(type, context);
                break;
            default:
                break;
        }
    }

    private void logLifecycle(String functionName, LifecycleTrackingType type, LifecycleContext context) {
        Logger.shared.debug("LorletroLifecycleHandler(" + LoggerKt.objectId(this) + ")#" + functionName
                + ": LifecycleTrackingType={" + type + "} LifecycleContext={" + context + "}");
    }

    private void trackEvent(Event event) {
        // A disallowed country drops the event with a warning. Pause, resume and timing calls made
        // by the handlers are not affected.
        if (!getCountryGate().isCountryAllowed()) {
            Logger.shared.warn("trackEvent is ignored because country is not allowed: country={"
                    + getCountryGate().country() + "}");
            return;
        }

        getEventTracker().track(event);
    }

    private InferenceEventListener getInferenceListener() {
        return (InferenceEventListener) inferenceListener.getValue();
    }

    private CountryGate getCountryGate() {
        return (CountryGate) countryGate.getValue();
    }

    private EventPipeline getEventTracker() {
        return (EventPipeline) eventTracker.getValue();
    }

    private LifecycleDispatcher getLifecycleDispatcher() {
        return (LifecycleDispatcher) lifecycleDispatcher.getValue();
    }

    private LorletroOption getOption() {
        return (LorletroOption) option.getValue();
    }

    private TimingMetrics getSessionTracker() {
        return (TimingMetrics) sessionTracker.getValue();
    }
}
