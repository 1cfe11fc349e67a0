/*
 * Storage contract addressing values by section and key, with an optional nested-key level below.
 * It offers single, nested, int and whole-section reads, per-section counts, writes that return a
 * boolean, and removals.
 */
package ai.lorletro.session;

import java.util.Map;

public interface DataStore {

    Object getValue(String section, String key);

    Object getNestedValue(String section, String key, String nestedKey);

    Map<String, Object> getSection(String section);

    boolean putValue(String section, String key, Object value);

    boolean putNestedValue(String section, String key, String nestedKey, Object value);

    int getInt(String section, String key);

    void clearSection(String section);

    void removeNestedValue(String section, String key, String nestedKey);

    int getCount(String section);

    void removeValue(String section, String key);
}
