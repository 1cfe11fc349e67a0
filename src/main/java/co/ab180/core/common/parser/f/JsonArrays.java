package co.ab180.core.common.parser.f;

import org.json.JSONArray;

/**
 * Utility class for {@link JSONArray}.
 *
 * @hide
 */
public final class JsonArrays {
    /**
     * Try to call {@link JSONArray#opt(int)} with {@code null} check.
     *
     * @param array {@link JSONArray} instance for try.
     * @param index Element position to try.
     * @param safe  Whether JSON null values are returned as {@code null}.
     * @return The value at {@code index}, or {@code null}.
     */
    public static Object optValue(JSONArray array, int index, boolean safe) {
        // When safe is true, JSONObject.NULL entries and out-of-range indexes both come back as
        // null. When it is false, JSON null comes back as JSONObject.NULL.
        if (safe && array.isNull(index)) {
            return null;
        }

        return array.opt(index);
    }
}
