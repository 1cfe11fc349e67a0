package ai.lorletro.core.tracking;

/**
 * This interface has the same methods as PropertyTracker except incrementProperty, and
 * UserIdTracker implements it.
 */
public interface UserTracker {
    void removeProperty(String key);

    void setProperty(String key, Object value);

    void setStringProperty(String propertyName, String propertyValue);

    void setTaggedProperty(String variable, String variant, Object propertyValue);

    void clearProperties();
}
