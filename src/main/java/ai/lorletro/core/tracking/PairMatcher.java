/*
 * Requests a device id, taking a callback and a fallback function.
 */
package ai.lorletro.core.tracking;

public interface PairMatcher {
    boolean fetchDeviceId(kotlin.jvm.functions.Function1 callback, kotlin.jvm.functions.Function1 fallback);
}
