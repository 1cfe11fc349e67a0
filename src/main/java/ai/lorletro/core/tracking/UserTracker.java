package ai.lorletro.core.tracking;

/**
 * This interface has the same methods as PropertyTracker except setPropertyFlag, and
 * UserIdTracker implements it.
 */
public interface UserTracker {
    void removeProperty(String key);

    void setProperty(String key, Object value);

    void removeNestedProperty(String key, String nestedKey);

    void setNestedProperty(String key, String nestedKey, Object value);

    void clearProperties();
}
