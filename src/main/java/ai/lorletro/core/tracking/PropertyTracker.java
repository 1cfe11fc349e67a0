/*
 * Attribute changes keyed by name, with nested keys under a parent key, plus a flag setter and a
 * full clear.
 */
package ai.lorletro.core.tracking;

public interface PropertyTracker {

    void setProperty(String key, Object value);

    void removeProperty(String key);

    void removeNestedProperty(String key, String nestedKey);

    void setNestedProperty(String key, String nestedKey, Object value);

    /**
     * Sets the attribute to Boolean.TRUE.
     */
    void setPropertyFlag(String key);

    void clearProperties();
}
