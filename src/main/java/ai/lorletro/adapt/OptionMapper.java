package ai.lorletro.adapt;

import ai.lorletro.LorletroOption;

import f9.y_2;

import g9.Q_2;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Flattens an LorletroOption into the key names used for the install event. The session timeout is
 * sent in whole seconds, so 90500 ms becomes 90.
 */
public final class OptionMapper {
    public static final Map<String, Object> toMap(LorletroOption option) {
        return Q_2.l(
                y_2.a("sdkEnabled", option.isSdkEnabled$lorletro_release()),
                y_2.a("autoStartTrackingEnabled",
                        option.getEventModuleConfig$lorletro_release().getAutoStartTrackingEnabled()),
                y_2.a("logLevel", option.getLogLevel$lorletro_release().getValue$lorletro_release()),
                y_2.a("sessionTimeoutInSecond",
                        TimeUnit.MILLISECONDS.toSeconds(option.getSessionTimeoutMillis$lorletro_release())),
                y_2.a("allowEveryCountryEnabled", option.getAllowEveryCountryEnabled$lorletro_release()),
                y_2.a("countryAllowlist", option.getCountryAllowlist$lorletro_release()));
    }
}
