package ai.lorletro.event;

import java.util.Map;

/**
 * What the SDK reports about itself and whether the device's country may be tracked.
 */
public interface CountryGate {

    String sdkName();

    String sdkVersion();

    /**
     * The device's country code.
     */
    String country();

    Map<String, Object> getSdkAttributes();

    boolean isCountryAllowed();

    String appKey();

    String getAttributesHash();
}
