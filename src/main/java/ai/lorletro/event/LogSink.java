package ai.lorletro.event;

/**
 * getExternalUserId supplies the externalUserId of contexts built with includeTag.
 */
public interface LogSink {
    String getExternalUserId();

    void removeNestedAttribute(String key, String nestedKey);

    void setNestedAttribute(String key, String nestedKey, Object value);

    void removeAttribute(String key);

    void setAttribute(String key, Object value);

    void clear();
}
