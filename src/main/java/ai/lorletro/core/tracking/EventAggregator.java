/*
 * Entry point that takes an event name with label and metadata maps for aggregation.
 */
package ai.lorletro.core.tracking;

import java.util.Map;

/**
 * The interface to handle events.
 */
public interface EventAggregator {
    void aggregate(String eventName,
                   Map<String, ? extends Object> eventLabel,
                   Map<String, ? extends Object> metadata);
}
