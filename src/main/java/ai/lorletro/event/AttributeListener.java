/*
 * Contract for a map of attributes that can hold nested entries under a key.
 */
package ai.lorletro.event;

import java.util.Map;

public interface AttributeListener {

    Map<String, Object> getAttributes();

    boolean setAttribute(String key, Object value);

    void removeAttribute(String key);

    void removeNestedAttribute(String key, String nestedKey);

    /**
     * Takes nestedKey first, unlike removeNestedAttribute, which takes key first.
     */
    boolean setNestedAttribute(String nestedKey, String key, Object value);

    void clear();
}
