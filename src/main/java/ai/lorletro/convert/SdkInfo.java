/*
 * Singleton that reports a fixed SDK name and version and the locale's country, and merges caller
 * maps with the name and version defaults.
 */
package ai.lorletro.convert;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.Locale;
import java.util.Map;

public final class SdkInfo {
    public static final SdkInfo INSTANCE = new SdkInfo();

    private SdkInfo() {
    }

    /**
     * Builds a new two-entry map on each call; both getters and mergeWith read from it.
     */
    private final Map<String, String> getDefaults() {
        return MapsKt.mapOf(TuplesKt.to("name", "lorletro-android-sdk"), TuplesKt.to("version", "1.0.2"));
    }

    public final String sdkName() {
        return getDefaults().get("name");
    }

    public final String sdkVersion() {
        return getDefaults().get("version");
    }

    /**
     * The device's country code, from its locale.
     */
    public final String country() {
        return Locale.getDefault().getCountry();
    }

    public final Map<String, Object> mergeWith(Map<String, ? extends Object> map) {
        Map merged = getDefaults();
        if (map != null) {
            // In plus the right-hand map wins on clashes, so the defaults replace caller keys;
            // e.g. {name=x, k=1} gives {name=lorletro-android-sdk, k=1, version=1.0.2}. A null map
            // yields the defaults alone.
            Map plus = MapsKt.plus((Map) map, (Map) merged);
            if (plus != null) {
                merged = plus;
            }
        }
        return merged;
    }
}
