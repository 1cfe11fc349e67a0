/*
 * Writes user attributes to the LogSink and keeps the external user id in Throttle in step with
 * the "externalUserID" key. Setting that key with a value that converts to a string updates the
 * id. Removing the key sets the id to null, and clearProperties resets Throttle. Nested changes go
 * to the LogSink only.
 */
package ai.lorletro.core.tracking;

import ai.lorletro.convert.ValueConvertersKt;

import ai.lorletro.event.LogSink;

import di.Injector;

import event.Throttle;

public final class UserIdTracker implements UserTracker {

    private final kotlin.Lazy logSink$delegate = Injector.inject(LogSink.class);

    private final kotlin.Lazy throttleType$delegate = Injector.inject(Throttle.class);

    private final LogSink getLogSink() {
        return (LogSink) this.logSink$delegate.getValue();
    }

    private final Throttle getThrottleType() {
        return (Throttle) this.throttleType$delegate.getValue();
    }

    @Override
    public void setProperty(String key, Object value) {
        // The LogSink always receives the value, even when no external id is derived from it.
        getLogSink().setAttribute(key, value);
        // The key is compared case-sensitively. A null value, or one whose asString result is
        // null, leaves the previous id in Throttle unchanged.
        if (key.equals("externalUserID") && value != null) {
            String asString = ValueConvertersKt.asString(value);
            if (asString != null) {
                getThrottleType().setExternalUserId(asString);
            }
        }
    }

    @Override
    public void removeNestedProperty(String key, String nestedKey) {
        getLogSink().removeNestedAttribute(key, nestedKey);
    }

    @Override
    public void clearProperties() {
        getLogSink().clear();
        // Throttle is reset as a whole here rather than having its id set to null as in
        // removeProperty.
        getThrottleType().reset();
    }

    @Override
    public void removeProperty(String key) {
        getLogSink().removeAttribute(key);
        // Only this exact key clears the id; removing a nested attribute under it leaves the id
        // unchanged.
        if (key.equals("externalUserID")) {
            getThrottleType().setExternalUserId(null);
        }
    }

    @Override
    public void setNestedProperty(String key, String nestedKey, Object value) {
        getLogSink().setNestedAttribute(key, nestedKey, value);
    }
}
