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
    public boolean matches(Function1 previous, Function1 current) {
        String deviceId;
        try {
            deviceId = getClock().deviceId();
        } catch (Throwable t) {
            if (current != null) {
                current.invoke(t);
            }
            return false;
        }
        previous.invoke(deviceId);
        return true;
    }
}
