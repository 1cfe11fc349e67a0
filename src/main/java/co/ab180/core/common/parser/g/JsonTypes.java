package co.ab180.core.common.parser.g;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless singleton; use the shared instance.
 */
public final class JsonTypes {
    public static final JsonTypes instance = new JsonTypes();

    private JsonTypes() {
    }

    /**
     * Checks that given object can be stored in JSON as it is.
     *
     * @param value value to check.
     * @return true if given value is a number, boolean, string, {@link JSONObject} or {@link JSONArray}.
     */
    public final boolean isJsonValue(Object value) {
        // Only these types are stored without conversion. A Character is not, because org.json
        // would not write it as a string.
        return (value instanceof Number) ||
                (value instanceof Byte) ||
                (value instanceof Short) ||
                (value instanceof Integer) ||
                (value instanceof Long) ||
                (value instanceof Float) ||
                (value instanceof Double) ||
                (value instanceof Boolean) ||
                (value instanceof String) ||
                value instanceof JSONObject ||
                value instanceof JSONArray;
    }

    /**
     * Checks that given object is textual.
     *
     * @param value value to check.
     * @return true if given value is a character type or string.
     */
    public final boolean isTextual(Object value) {
        // Character and non-String CharSequences such as StringBuilder pass this check but fail
        // isJsonValue. Callers check isJsonValue first, so a String is returned unchanged.
        return (value instanceof Character) ||
                (value instanceof Character) ||
                (value instanceof CharSequence);
    }
}
