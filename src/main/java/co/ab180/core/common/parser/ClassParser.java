package co.ab180.core.common.parser;

import co.ab180.core.common.parser.e.Converter;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class that parses a model class.
 */
public final class ClassParser {
    /**
     * Name of the class parsed by this parser.
     */
    private final String className;

    /**
     * {@link Converter} for the {@link ClassParser#className}.
     */
    private final Converter<Object> converter;

    /**
     * Constructor.
     *
     * Instantiates the converter given by the {@link RuleWith} annotation of {@code parsedClass}
     * and passes it the mapping from field names to the names given by {@link JsonName}.
     *
     * @param parsedClass Model class which needs a parser.
     * @throws IllegalAccessException {@code parsedClass} has no {@link RuleWith} annotation or
     *                                parser rule cannot be instantiated.
     * @throws InstantiationException parser rule cannot be instantiated.
     */
    public ClassParser(Class<?> parsedClass) throws IllegalAccessException, InstantiationException {
        this.className = parsedClass.getName();

        // A missing RuleWith annotation is reported as IllegalAccessException, the same as the
        // other failures below.
        if (!parsedClass.isAnnotationPresent(RuleWith.class)) {
            throw new IllegalAccessException();
        }

        RuleWith annotation = parsedClass.getAnnotation(RuleWith.class);

        if (annotation == null) {
            throw new IllegalAccessException();
        }

        Class<?> rule = annotation.value();

        if (rule == null) {
            throw new IllegalAccessException();
        }

        // The rule class needs an accessible no-argument constructor, and it must extend
        // Converter. Any other class fails this cast with a ClassCastException, not a declared
        // exception.
        Converter<?> converter = (Converter<?>) rule.newInstance();

        if (converter == null) {
            throw new IllegalAccessException();
        }

        //noinspection unchecked
        this.converter = (Converter<Object>) converter;

        // LinkedHashMap keeps the order in which getDeclaredFields returned the fields.
        Map<String, String> mapping = new LinkedHashMap<String, String>();

        // Only fields declared on parsedClass itself are scanned. Inherited fields get no alias.
        for (Field field : parsedClass.getDeclaredFields()) {
            if (!field.isAnnotationPresent(JsonName.class)) continue;

            JsonName jsonName = field.getAnnotation(JsonName.class);

            if (jsonName != null) {
                mapping.put(field.getName(), jsonName.value());
            }
        }

        // The converter keeps this map object itself, so no alias can be added after construction
        // without sharing it.
        converter.setAliases(mapping);
    }

    public final String getClassName() {
        return className;
    }

    public final Converter<Object> getConverter() {
        return converter;
    }
}
