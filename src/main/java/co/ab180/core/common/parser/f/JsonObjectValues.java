package co.ab180.core.common.parser.f;

import java.util.Map;

import org.json.JSONObject;

import co.ab180.core.common.parser.g.JsonConverter;

/**
 * Utility class for reading values of a {@link JSONObject}.
 *
 * @hide
 */
public final class JsonObjectValues {
    /**
     * Try to call {@link JSONObject#opt(String)} with {@code null} check.
     *
     * @param safe Whether JSON null values are returned as {@code null}.
     */
    public static Object optValue(JSONObject object, String key, boolean safe) {
        if (safe && object.isNull(key)) {
            return null;
        }

        return object.opt(key);
    }

    /**
     * The nested object under {@code key} as a map, or {@code null} when it is absent or not an
     * object.
     */
    public static Map<String, Object> getMap(JSONObject object, String key) {
        Object value = optValue(object, key, true);
        return value instanceof JSONObject ? JsonConverter.instance.toMap((JSONObject) value) : null;
    }

    public static Map<String, Object> readMap(JSONObject object, String key) {
        return getMap(object, key);
    }

    /**
     * The string under {@code key}, or {@code null} when it is absent or not a string.
     */
    public static String getString(JSONObject object, String key) {
        Object value = optValue(object, key, true);
        return value instanceof String ? (String) value : null;
    }

    public static String stringOrNull(JSONObject object, String key) {
        return getString(object, key);
    }

    /**
     * The number under {@code key} as a long, or {@code null} when it is absent or not a number.
     */
    public static Long getLong(JSONObject object, String key) {
        Object value = optValue(object, key, true);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
