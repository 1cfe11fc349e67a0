package ai.lorletro.event;

import ai.lorletro.session.SessionState;
import ai.lorletro.internal.network.body.Contexts;

import kotlin.Lazy;

import di.Injector;

/**
 * Builds a Contexts snapshot from session, device, timing, log and attribute sources.
 */
public final class ContextsFactoryImpl implements ContextsFactory {
    private final Lazy sessionProvider = Injector.inject(SessionState.class);
    private final Lazy listenerProvider = Injector.inject(AttributeListener.class);
    private final Lazy deviceProvider = Injector.inject(CountryGate.class);
    private final Lazy timingProvider = Injector.inject(TimingMetrics.class);
    private final Lazy logProvider = Injector.inject(LogSink.class);

    private final SessionState getSession() {
        return (SessionState) sessionProvider.getValue();
    }

    private final AttributeListener getListeners() {
        return (AttributeListener) listenerProvider.getValue();
    }

    private final CountryGate getDevice() {
        return (CountryGate) deviceProvider.getValue();
    }

    private final TimingMetrics getTiming() {
        return (TimingMetrics) timingProvider.getValue();
    }

    private final LogSink getLog() {
        return (LogSink) logProvider.getValue();
    }

    @Override
    public Contexts createContexts(boolean includeTag) {
        Long sessionStartTime = getSession().getSessionStartTime();
        long lastStartTime = 0;
        // A missing session start time is sent as 0.
        long sessionStart = sessionStartTime != null ? sessionStartTime.longValue() : 0;
        // LogSink is only consulted when a tag is requested.
        String tag = includeTag ? getLog().getTag() : null;
        Long lastStart = getTiming().getLastStart();
        if (lastStart != null) {
            // A missing last start is sent as 0.
            lastStartTime = lastStart.longValue();
        }
        // Arguments are positional and must keep the Contexts constructor order. Each timing
        // getter rereads the clock, so timing fields may differ by a second.
        return new Contexts(getDevice().getPackageName(), getDevice().getAppVersion(), getDevice().getDeviceModel(), getDevice().getOsVersion(), "android", getDevice().getAdvertisingId(), getDevice().getLocale(), System.currentTimeMillis(), sessionStart, tag, lastStartTime, getTiming().getActiveTime(), getTiming().getTotalTime(), getTiming().getAverageTime(), getTiming().getIdleTime(), getSession().getSessionId(), getSession().getAppInstanceId(), getSession().getUserAgent(), getSession().getUserId(), getSession().getInstallReferrer(), getSession().getTrackingId(), getSession().getCarrier(), getSession().getLanguage(), getSession().getTimezone(), getSession().getScreenWidth(), getSession().getScreenHeight(), getSession().getDensity(), getSession().getConnectionType(), getSession().getNetworkName(), getSession().getBatteryLevel(), getSession().getSdkVersion(), getSession().getPlatform(), getSession().getIpAddress(), getSession().getMemoryTotal(), getSession().getStorageFree(), getSession().getStorageTotal(), getSession().getCustomId(), getSession().getRegion(), getSession().getTimeZoneOffset(), getSession().getAdId(), getSession().getPushToken(), getSession().getUpdateTime(), getSession().getFlags(), getListeners().getAttributes());
    }
}
