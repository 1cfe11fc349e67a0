/*
 * Applies attribute changes to the AttributeListener and mirrors them to the
 * InferenceEventListener, one listener call per method. The set operations notify the inference
 * listener only when the attribute listener returns true. The remove and clear operations notify
 * it every time.
 */
package ai.lorletro.core.tracking;

import ai.lorletro.event.AttributeListener;

import ai.lorletro.event.InferenceEventListener;

import di.Injector;

public final class PropertyTrackerImpl implements PropertyTracker {

    private final kotlin.Lazy attributeListener$delegate = Injector.inject(AttributeListener.class);

    private final kotlin.Lazy inferenceListener$delegate = Injector.inject(InferenceEventListener.class);

    private final InferenceEventListener getInferenceListener() {
        return (InferenceEventListener) this.inferenceListener$delegate.getValue();
    }

    private final AttributeListener getAttributeListener() {
        return (AttributeListener) this.attributeListener$delegate.getValue();
    }

    @Override
    public void setProperty(String key, Object value) {
        // A false return skips put, so the inference listener sees only the changes that
        // setAttribute reported true for.
        if (getAttributeListener().setAttribute(key, value)) {
            getInferenceListener().put(key, value);
        }
    }

    @Override
    public void removeProperty(String key) {
        getAttributeListener().removeAttribute(key);
        getInferenceListener().remove(key);
    }

    @Override
    public void removeNestedProperty(String key, String nestedKey) {
        // Like removeProperty, this notifies the listener unconditionally.
        getAttributeListener().removeNestedAttribute(key, nestedKey);
        // The nested key is passed to putString in the value position, so the listener receives
        // the pair key and nestedKey.
        getInferenceListener().putString(key, nestedKey);
    }

    @Override
    public void setNestedProperty(String key, String nestedKey, Object value) {
        if (getAttributeListener().setNestedAttribute(key, nestedKey, value)) {
            // The tag passed to putWithTag is the nested key, and the listener is called only on a
            // true result.
            getInferenceListener().putWithTag(key, nestedKey, value);
        }
    }

    @Override
    public void setPropertyFlag(String key) {
        // The listener fires only when setAttribute returns true.
        if (getAttributeListener().setAttribute(key, Boolean.TRUE)) {
            // Only the key is passed on to contains; the TRUE value is not.
            getInferenceListener().contains(key);
        }
    }

    @Override
    public void clearProperties() {
        // The attribute store is cleared before the inference listener is reset.
        getAttributeListener().clear();
        getInferenceListener().reset();
    }

}
