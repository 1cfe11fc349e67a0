package co.ab180.core.common.parser.e;

import co.ab180.core.common.parser.g.SafeJsonObject;

import java.util.Map;

import org.json.JSONObject;

/**
 * Class that should be extended for implementing conversion rules for model.
 *
 * @param <T> class for model.
 */
public abstract class Converter<T> {
    /**
     * Converts {@link JSONObject} into an instance of class {@code <T>}.
     *
     * Class instantiated from this call should be returned from the implemented classes.
     *
     * @param jsonObject Object for parsing
     * @return instance of class {@code <T>} parsed from {@code jsonObject}.
     * @throws IllegalAccessException cannot create a new class after parsing.
     */
    public abstract T fromJson(JSONObject jsonObject) throws IllegalAccessException;

    /**
     * Converts instance of a class {@code <T>} into a {@link JSONObject}.
     *
     * @param instance Instance of a class {@code <T>} for converting.
     * @return {@code jsonObject} converted from {@code instance} of {@code <T>}.
     * @throws IllegalAccessException cannot create a new {@link JSONObject} after parsing.
     */
    public abstract JSONObject toJson(T instance) throws IllegalAccessException;

    /**
     * Stays null until setAliases is called; ClassParser calls it with a field-name to JSON-name
     * map.
     */
    private Map<String, String> aliases;

    /**
     * Returns the JSON name mapped to the given field name.
     *
     * @param alias name of the field in the model class.
     * @return the mapped JSON name, or an empty string when there is none.
     */
    protected final String resolveName(String alias) {
        // Callers get "" both before setAliases is called and for a name with no mapping, never
        // null. So an absent name has to be checked with isEmpty.
        if (aliases != null) {
            //noinspection ConstantConditions
            String actualName = aliases.get(alias);
            return (actualName != null) ? actualName : "";
        }

        return "";
    }

    /**
     * The same as {@link #resolveName(String)}.
     */
    protected final String jsonKey(String alias) {
        return resolveName(alias);
    }

    /**
     * Returns an empty {@link SafeJsonObject} instance.
     *
     * @return An empty {@link SafeJsonObject} instance.
     */
    protected final JSONObject createJsonObject() {
        // org.json's put throws for NaN or infinite doubles. The SafeJsonObject subclass drops
        // such values instead, so toJson can write them without failing.
        return new SafeJsonObject();
    }

    /**
     * Sets the mapping from field names to JSON names.
     */
    public final void setAliases(Map<String, String> aliases) {
        // The map is stored by reference, so later changes to it change what resolveName returns.
        this.aliases = aliases;
    }
}
