package co.ab180.core.common.parser.g;

import co.ab180.core.common.parser.DefaultConverter;
import co.ab180.core.common.parser.f.JsonArrayFactory;
import co.ab180.core.common.parser.f.JsonArrays;
import co.ab180.core.common.parser.f.JsonObjectValues;
import co.ab180.core.common.parser.f.MapJsonFactory;
import co.ab180.core.common.parser.f.SequenceJsonFactory;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.Sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @hide
 */
public final class JsonConverter {
    public static final JsonConverter instance = new JsonConverter();

    private JsonConverter() {
    }

    /**
     * Converts an object to a value that can be stored in JSON.
     * @param value object to convert.
     * @return a JSON-compatible representation of {@code value}.
     * @throws IllegalAccessException cannot convert given object.
     */
    public final Object toJsonValue(Object value) throws IllegalAccessException {
        // JSONObject, JSONArray, numbers, booleans and Strings are returned unchanged, before any
        // container check. Character and other CharSequences become String.
        if (JsonTypes.instance.isJsonValue(value)) {
            return value;
        }

        if (JsonTypes.instance.isTextual(value)) {
            return value.toString();
        }

        List<?> arrayList;

        // Arrays and sets are copied into a list and continue to the last line. A set's elements
        // keep its iteration order.
        if (value instanceof Object[]) {
            arrayList = ArraysKt.toList((Object[]) value);
        } else if (value instanceof Set) {
            arrayList = CollectionsKt.toList((Iterable) value);
        } else if (value instanceof List) {
            return JsonArrayFactory.fromList((List<?>) value);
        } else if (value instanceof Map) {
            return MapJsonFactory.fromMap((Map) value);
        } else if (value instanceof Sequence) {
            return SequenceJsonFactory.fromSequence((Sequence) value);
        } else {
            // Everything not matched above, including a null value, is handed to DefaultConverter.
            return DefaultConverter.instance.toJson(value);
        }

        return JsonArrayFactory.fromList(arrayList);
    }

    /**
     * Creates list from given {@link JSONArray} instance.
     * @param array JSONArray instance to convert to list.
     * @return a list representation of {@code array}.
     */
    public final List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();

        // length() is read once; the array is not changed during the loop.
        for (int i = 0, len = array.length(); i < len; i++) {
            // With safe set, JSON nulls become Java null and stay in the list, so indexes match
            // the array.
            Object value = JsonArrays.optValue(array, i, true);

            // Nested arrays and objects are converted recursively, so the result holds only lists,
            // maps and plain values.
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            list.add(value);
        }

        return list;
    }

    /**
     * Creates list from given {@link JSONArray} instance. Elements
     * that values are {@code null} filtered.
     * @param array JSONArray instance to convert to list.
     * @return a list representation of {@code array} without null values.
     */
    public final List<Object> toListSkippingNulls(JSONArray array) {
        List<Object> list = new ArrayList<Object>();

        for (int i = 0, len = array.length(); i < len; i++) {
            Object value = JsonArrays.optValue(array, i, true);

            if (value instanceof JSONArray) {
                value = toListSkippingNulls((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMapSkippingNulls((JSONObject) value);
            }

            // Nulls are dropped at every depth, but an emptied nested container is kept. For
            // example, [1, null, {"a": null}] becomes [1, {}].
            if (value != null) {
                list.add(value);
            }
        }

        return list;
    }

    /**
     * Creates map from given {@link JSONObject} instance.
     * @param object JSONObject instance to convert to map.
     * @return a map representation of {@code object}.
     */
    public final Map<String, Object> toMap(JSONObject object) {
        // LinkedHashMap keeps the order in which keys() returned the keys.
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            // Every key is kept, even when its value comes back null.
            Object value = JsonObjectValues.optValue(object, key, true);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }

            map.put(key, value);
        }

        return map;
    }

    /**
     * Creates map from given {@link JSONObject} instance. Elements
     * that values are {@code null} filtered.
     * @param object JSONObject instance to convert to map.
     * @return a map representation of {@code object} without null values.
     */
    public final Map<String, Object> toMapSkippingNulls(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = JsonObjectValues.optValue(object, key, true);

            if (value instanceof JSONArray) {
                value = toListSkippingNulls((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMapSkippingNulls((JSONObject) value);
            }

            // Keys whose value comes back null are left out entirely, including after nested
            // conversion.
            if (value != null) {
                map.put(key, value);
            }
        }

        return map;
    }
}
