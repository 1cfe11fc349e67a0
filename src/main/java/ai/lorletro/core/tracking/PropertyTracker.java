package ai.lorletro.core.tracking;

public interface PropertyTracker {

    void setProperty(String key, Object value);

    void removeProperty(String key);

    void setStringProperty(String propertyName, String propertyValue);

    void setTaggedProperty(String variable, String variant, Object propertyValue);

    /**
     * In PropertyTrackerImpl this sets the attribute to Boolean.TRUE rather than a number.
     */
    void incrementProperty(String property);

    void clearProperties();
}
