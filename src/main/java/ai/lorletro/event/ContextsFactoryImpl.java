package ai.lorletro.event;

import ai.lorletro.session.SessionState;
import ai.lorletro.internal.network.body.Contexts;

import f9.l_2;

import l.e_2;

/**
 * Builds a Contexts snapshot from session, device, timing, log and attribute sources.
 */
public final class ContextsFactoryImpl implements ContextsFactory {
    private final l_2 sessionProvider = e_2.c(SessionState.class);
    private final l_2 listenerProvider = e_2.c(AttributeListener.class);
    private final l_2 deviceProvider = e_2.c(CountryGate.class);
    private final l_2 timingProvider = e_2.c(TimingMetrics.class);
    private final l_2 logProvider = e_2.c(LogSink.class);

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
