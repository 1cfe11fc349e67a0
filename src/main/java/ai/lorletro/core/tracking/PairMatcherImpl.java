package ai.lorletro.core.tracking;

import di.Injector;

import event.Clock;

import kotlin.jvm.functions.Function1;

/**
 * Hands the device UUID that the event module's clock keeps to the callback, or the error that
 * reading it raised to the fallback.
 */
public final class PairMatcherImpl implements PairMatcher {

    private final kotlin.Lazy clock$delegate = Injector.inject(Clock.class);

    private final Clock getClock() {
        return (Clock) this.clock$delegate.getValue();
    }

    @Override
    public boolean fetchDeviceId(Function1 callback, Function1 fallback) {
        String deviceId;
        try {
            deviceId = getClock().deviceId();
        } catch (Throwable t) {
            if (fallback != null) {
                fallback.invoke(t);
            }
            return false;
        }
        callback.invoke(deviceId);
        return true;
    }
}
