package co.ab180.core.common.parser.f;

import java.util.List;

import org.json.JSONArray;

import co.ab180.core.common.parser.g.JsonConverter;
import co.ab180.core.common.parser.g.SafeJsonArray;

/**
 * @hide
 */
public final class JsonArrayFactory {
    /**
     * Creates a {@link JSONArray} instance from given elements of {@code list}.
     * {@code null} elements are skipped.
     * @param list list for creating JSONArray.
     * @return a JSONArray instance
     * @throws IllegalAccessException cannot add a value to created JSONArray.
     */
    public static JSONArray fromList(List<?> list) throws IllegalAccessException {
        JSONArray array = new SafeJsonArray();

        for (Object value : list) {
            // Null elements are dropped, so later elements shift. For example, [a, null, b] gives
            // a two-element array with b at index 1.
            if (value == null) {
                continue;
            }

            // The element goes through SafeJsonArray, so a NaN or infinite number is dropped as
            // well.
            array.put(JsonConverter.instance.toJsonValue(value));
        }

        return array;
    }
}
