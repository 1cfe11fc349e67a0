/*
 * Converts an object into nested maps, lists and plain values by reflection. toMap is the entry
 * point: a Map goes to serializeMap, and any other non-value object goes to serializeObject, which
 * walks the fields the object's runtime class declares through putField. Each field value then
 * passes through serializeValue. That method recurses into arrays, sets, lists, maps and nested
 * objects until only numbers, booleans, strings and nulls remain. The shared instance holds no
 * state, so calls do not depend on one another.
 */
package co.ab180.core.common.parser;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ObjectSerializer {
    public static final ObjectSerializer instance = new ObjectSerializer();

    private ObjectSerializer() {
    }

    /**
     * Skips static fields and keys each entry by its JsonName value, or by the field name when
     * there is none. For example, a field id annotated with JsonName("user_id") that holds 7
     * becomes the entry user_id → 7, because Field.get boxes the int. A read that fails with
     * anything other than IllegalAccessException leaves the field out.
     */
    private final void putField(Map<String, Object> map, Field field, Object obj) throws IllegalAccessException {
        if (isStatic(field)) {
            return;
        }
        String name;
        try {
            JsonName annotation = field.getAnnotation(JsonName.class);
            if (annotation != null) {
                name = annotation.value();
            } else {
                name = null;
            }
        } catch (Throwable ignored) {
            Logger.instance.log("Could not find @SerializedName annotation");
            name = null;
        }
        if (name == null) {
            name = field.getName();
        }
        if (name != null) {
            Object value;
            try {
                value = field.get(obj);
            } catch (IllegalAccessException ignored) {
                // Non-public field: read it once with access checks disabled.
                field.setAccessible(true);
                value = field.get(obj);
                // Access checks are switched back on, so the field is left as it was found.
                field.setAccessible(false);
            } catch (Throwable ignored) {
                return;
            }
            map.put(name, serializeValue(value));
        }
    }

    /**
     * Only fields declared by the runtime class itself are read, not inherited ones. If any field
     * throws, the loop stops and the entries gathered so far are returned.
     */
    private final Map<String, Object> serializeObject(Object obj) {
        Map<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
        try {
            for (Field putField : obj.getClass().getDeclaredFields()) {
                instance.putField(linkedHashMap, putField, obj);
            }
        } catch (Throwable ignored) {
        }
        return linkedHashMap;
    }

    /**
     * Entries whose keys are not textual are skipped.
     */
    private final Map<String, Object> serializeMap(Map<?, ?> map) {
        Map<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object key = entry.getKey();
            if (key != null ? !instance.isTextual(key) : true) {
                entry = null;
            }
            if (entry != null) {
                // Keys become strings through String.valueOf, so a Character 'a' and a String "a"
                // share one key, and the later entry in iteration order wins.
                linkedHashMap.put(String.valueOf(entry.getKey()), instance.serializeValue(entry.getValue()));
            }
        }
        return linkedHashMap;
    }

    private final List<Object> serializeList(List<?> list) {
        // Presizes the list to the source size and keeps element order.
        List<Object> arrayList = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(list, 10));
        for (Object serializeValue : list) {
            arrayList.add(instance.serializeValue(serializeValue));
        }
        return arrayList;
    }

    /**
     * The order of checks decides the result: numbers and booleans pass through unchanged, and
     * characters and char sequences become strings. Enums become their toString, and Object arrays
     * and sets are flattened to lists. Anything left unmatched falls through to reflective field
     * serialization.
     */
    private final Object serializeValue(Object obj) {
        Class cls;
        if (obj == null) {
            return null;
        }
        if (isBoxedPrimitive(obj)) {
            return obj;
        }
        if (isTextual(obj)) {
            return obj.toString();
        }
        cls = obj.getClass();
        if (cls.isPrimitive()) {
            return obj;
        }
        if (obj instanceof Enum) {
            return obj.toString();
        }
        if (obj instanceof Object[]) {
            return serializeList(ArraysKt.toList((Object[]) obj));
        }
        if (obj instanceof Set) {
            return serializeList(CollectionsKt.toList((Iterable) obj));
        }
        if (obj instanceof List) {
            return serializeList((List) obj);
        }
        return obj instanceof Map ? serializeMap((Map) obj) : serializeObject(obj);
    }

    private final boolean isContainer(Object obj) {
        return (obj instanceof Object[]) || (obj instanceof Set) || (obj instanceof List) || (obj instanceof Map);
    }

    private final boolean isBoxedPrimitive(Object obj) {
        // Number already covers every numeric box, so Boolean is the only extra case.
        if ((obj instanceof Number) || (obj instanceof Byte) || (obj instanceof Short) || (obj instanceof Integer) || (obj instanceof Long) || (obj instanceof Float) || (obj instanceof Double) || (obj instanceof Boolean)) {
            return true;
        }
        return false;
    }

    private final boolean isTextual(Object obj) {
        boolean z = obj instanceof Character;
        // Matches Character and any CharSequence, such as a StringBuilder.
        if (z || z || (obj instanceof CharSequence)) {
            return true;
        }
        return false;
    }

    private final boolean isStatic(Field field) {
        return Modifier.isStatic(field.getModifiers());
    }

    /**
     * Only maps and plain objects are accepted. Numbers, booleans, text, arrays, sets, lists and
     * enums are rejected with IllegalAccessException.
     */
    public final Map<String, Object> toMap(Object obj) throws IllegalAccessException {
        Class cls;
        if (obj instanceof Map) {
            return serializeMap((Map) obj);
        }
        if (isBoxedPrimitive(obj) || isTextual(obj) || isContainer(obj)) {
            throw new IllegalAccessException();
        }
        cls = obj.getClass();
        if (cls.isPrimitive() || obj instanceof Enum) {
            throw new IllegalAccessException();
        }
        return serializeObject(obj);
    }
}
