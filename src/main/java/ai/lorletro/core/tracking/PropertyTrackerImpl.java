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
        // The listener is told about the change only when setAttribute returns true.
        if (getAttributeListener().setAttribute(key, value)) {
            getInferenceListener().put(key, value);
        }
    }

    @Override
    public void removeProperty(String key) {
        // The listener is notified whatever removeAttribute does, because its result is never
        // checked.
        getAttributeListener().removeAttribute(key);
        getInferenceListener().remove(key);
    }

    @Override
    public void setStringProperty(String propertyName, String propertyValue) {
        // Unlike setProperty, the text setter notifies the listener unconditionally.
        getAttributeListener().setAttributeText(propertyName, propertyValue);
        getInferenceListener().putString(propertyName, propertyValue);
    }

    @Override
    public void setTaggedProperty(String variable, String variant, Object propertyValue) {
        if (getAttributeListener().setNestedAttribute(variable, variant, propertyValue)) {
            getInferenceListener().putWithTag(variable, variant, propertyValue);
        }
    }

    @Override
    public void incrementProperty(String property) {
        // An increment stores Boolean.TRUE instead of a count. The listener fires only when
        // setAttribute returns true.
        if (getAttributeListener().setAttribute(property, Boolean.TRUE)) {
            getInferenceListener().contains(property);
        }
    }

    @Override
    public void clearProperties() {
        // The stored attributes are cleared first, and the listener is told afterwards.
        getAttributeListener().clear();
        getInferenceListener().reset();
    }

}
