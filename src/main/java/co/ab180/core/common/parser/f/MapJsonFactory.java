package co.ab180.core.common.parser.f;

import java.util.Map;

import org.json.JSONObject;

import co.ab180.core.common.parser.g.JsonConverter;
import co.ab180.core.common.parser.g.SafeJsonObject;

/**
 * @hide
 */
public final class MapJsonFactory {
    /**
     * Creates a {@link JSONObject} instance from the entries of {@code map}, keyed by the text of
     * each key. Entries with {@code null} values are skipped, and so are NaN and infinite numbers.
     * @param map map for creating JSONObject.
     * @return a JSONObject instance
     * @throws IllegalAccessException cannot convert a value of the map.
     */
    public static JSONObject fromMap(Map<?, ?> map) throws IllegalAccessException {
        SafeJsonObject object = new SafeJsonObject();

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }

            object.put(String.valueOf(entry.getKey()), JsonConverter.instance.toJsonValue(entry.getValue()));
        }

        return object;
    }
}
