package ai.lorletro.event;

/**
 * getTag supplies the tag field of contexts built with includeTag.
 */
public interface LogSink {
    String getTag();

    void logEvent(String message, String jsonAttributes);

    void logEventWith(String message, String jsonAttributes, Object attributeObj);

    void logMessage(String message);

    void logValue(String key, Object value);

    void flush();
}
