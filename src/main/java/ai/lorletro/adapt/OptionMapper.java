/*
 * Builds a six-entry map of option values for the install event by reading the option's internal
 * getters once per key. The event module config and the log level may be absent; when they are,
 * their keys still appear in the map with null values rather than being left out.
 */
package ai.lorletro.adapt;

import ai.lorletro.LorletroOption;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Flattens an LorletroOption into the key names used for the install event. The session timeout is
 * sent in whole seconds, so 90500 ms becomes 90.
 */
public final class OptionMapper {
    public static final Map<String, Object> toMap(LorletroOption option) {
        // TimeUnit truncates toward zero, so any timeout under 1000 ms is sent as 0.
        return MapsKt.mapOf(
                TuplesKt.to("sdkEnabled", option.isSdkEnabled$lorletro_release()),
                TuplesKt.to("autoStartTrackingEnabled", option.getEventModuleConfig$lorletro_release() != null
                        ? option.getEventModuleConfig$lorletro_release().getAutoStartTrackingEnabled() : null),
                TuplesKt.to("logLevel", option.getLogLevel$lorletro_release() != null
                        ? option.getLogLevel$lorletro_release().getValue$lorletro_release() : null),
                TuplesKt.to("sessionTimeoutInSecond",
                        TimeUnit.MILLISECONDS.toSeconds(option.getSessionTimeoutMillis$lorletro_release())),
                TuplesKt.to("allowEveryCountryEnabled", option.getAllowEveryCountryEnabled$lorletro_release()),
                TuplesKt.to("countryAllowlist", option.getCountryAllowlist$lorletro_release()));
    }
}
