/*
 * Assembles a Contexts payload from values read at call time. The app version comes from the
 * package manager, SDK data and country from the CountryGate, and session counters and timestamps
 * from SessionState. Timing totals come from TimingMetrics, custom attributes from
 * AttributeListener, and, on request, the external user id from LogSink. Each dependency is held
 * as a Lazy obtained from Injector and read through its private getter whenever a value is needed.
 */
package ai.lorletro.event;

import ai.lorletro.session.SessionState;
import ai.lorletro.internal.network.body.Contexts;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.TimeZone;

import kotlin.Lazy;

import di.Injector;

public final class ContextsFactoryImpl implements ContextsFactory {
    /**
     * Each Lazy is read with getValue in the matching getter, and the cast there must match the
     * class passed to inject.
     */
    private final Lazy sessionProvider = Injector.inject(SessionState.class);
    private final Lazy listenerProvider = Injector.inject(AttributeListener.class);
    /**
     * Supplies the SDK version, the SDK attributes and the country for the payload.
     */
    private final Lazy deviceProvider = Injector.inject(CountryGate.class);
    private final Lazy timingProvider = Injector.inject(TimingMetrics.class);
    private final Lazy logProvider = Injector.inject(LogSink.class);
    /**
     * Used only to look up this app's package info for the version name.
     */
    private final Lazy contextProvider = Injector.inject(Context.class);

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

    // The app's versionName; empty when the package manager does not give one.
    private final String getAppVersion() {
        Context context = (Context) contextProvider.getValue();
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            // Treated the same as a missing version name.
            return "";
        }
    }

    @Override
    public Contexts createContexts(boolean includeTag) {
        Long installTime = getSession().getInstallTimestamp();
        // Stays 0 when TimingMetrics reports no session start, e.g. before the first session.
        long lastStartTime = 0;
        // A missing install time is sent as 0.
        long install = installTime != null ? installTime.longValue() : 0;
        // LogSink is only consulted when the user id is requested.
        String tag = includeTag ? getLog().getExternalUserId() : null;
        Long lastStart = getTiming().getLastStart();
        if (lastStart != null) {
            lastStartTime = lastStart.longValue();
        }
        // Arguments are positional and must follow the Contexts constructor's order. The platform
        // is fixed as "android", time zone and language come from the defaults at call time, and
        // the current time in millis follows the language. Getters are called one after another,
        // so values are read at slightly different moments.
        return new Contexts(getAppVersion(), getDevice().sdkVersion(), getDevice().getSdkAttributes(), getDevice().country(), "android", TimeZone.getDefault().getID(), Locale.getDefault().getLanguage(), System.currentTimeMillis(), install, tag, lastStartTime, getTiming().getSessionCount(), getTiming().getSessionSumSec(), getTiming().getSessionAvgSec(), getTiming().getSessionMaxSec(), getSession().getCurrentLevel(), getSession().getMaxLevel(), getSession().getLastEventAchieveLevelTimestamp(), getSession().getCurrentStartedStages(), getSession().getMaxStartedStages(), getSession().getLastEventStartedStageAttributes(), getSession().getLastEventStartedStageTimestamps(), getSession().getInSessionLastEventStartedStageTimestamps(), getSession().getEventStartedStageCounts(), getSession().getCurrentFinishedStages(), getSession().getMaxFinishedStages(), getSession().getLastEventFinishedStageAttributes(), getSession().getLastEventFinishedStageTimestamps(), getSession().getInSessionLastEventFinishedStageTimestamps(), getSession().getEventFinishedStageCounts(), getSession().getCurrentTotalFinishedStages(), getSession().getLastEcpmValues(), getSession().getLastEcpmCurrencies(), getSession().getEventIaaCounts(), getSession().getLastEventIaaTimestamps(), getSession().getInSessionLastEventIaaTimestamps(), getSession().getEventIapCount(), getSession().getLastEventIapTimestamp(), getSession().getInSessionLastEventIapTimestamp(), getSession().getCurrentHardCurrencies(), getSession().getCurrentSoftCurrencies(), getSession().getEventCount(), getSession().getLastEventTimestamp(), getListeners().getAttributes());
    }
}
