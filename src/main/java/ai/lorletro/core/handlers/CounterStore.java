/*
 * Key-value callbacks layered on InferenceListener; every method returns void, including contains,
 * so no lookup result reaches the caller.
 */
package ai.lorletro.core.handlers;

public interface CounterStore extends InferenceListener {

    void putString(String key, String value);

    void put(String key, Object value);

    void contains(String key);

    void putWithTag(String key, String tag, Object value);

    void remove(String key);

    void reset();
}
