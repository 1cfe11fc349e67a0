package ai.lorletro.convert;

import f9.y_2;

import g9.Q_2;

import java.util.Map;

public final class SdkInfo {
    public static final SdkInfo INSTANCE = new SdkInfo();

    private SdkInfo() {
    }

    private final Map<String, String> getDefaults() {
        return Q_2.l(y_2.a("name", "lorletro-android-sdk"), y_2.a("version", "1.0.2"));
    }

    public final Map<String, Object> mergeWith(Map<String, ? extends Object> map) {
        Map merged = getDefaults();
        if (map != null) {
            // The caller's map goes first and the defaults second; a null result keeps the
            // defaults, and a null map returns only name and version.
            Map plus = Q_2.r((Map) map, (Map) merged);
            if (plus != null) {
                merged = plus;
            }
        }
        return merged;
    }
}
