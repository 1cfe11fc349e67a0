package co.ab180.core.common.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives the name used in JSON for the annotated field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface JsonName {
    // Both the key in the converter's alias map and the key written by ObjectSerializer. Runtime
    // retention lets both read it by reflection.
    String value();
}
