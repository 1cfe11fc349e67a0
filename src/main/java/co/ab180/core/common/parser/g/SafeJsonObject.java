package co.ab180.core.common.parser.g;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link JSONObject} instance but {@link #put(String, double)} and
 * {@link #put(String, Object)} ignore values that are infinite or NaN.
 */
final public class SafeJsonObject extends JSONObject {
    /**
     * If given value is infinite or NaN, this method returns
     * this {@link SafeJsonObject} instance without progress. Otherwise,
     * it will returns same result of {@link JSONObject#put(String, double)}.
     */
    @Override
    public JSONObject put(String name, double value) throws JSONException {
        // JSONObject.put(String, double) would throw for these values, so they are silently not
        // stored.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return this;
        }

        return super.put(name, value);
    }

    /**
     * If given value is infinite or NaN, this method returns
     * this {@link SafeJsonObject} instance without progress. Otherwise,
     * it will returns same result of {@link JSONObject#put(String, Object)}.
     */
    @Override
    public JSONObject put(String name, Object value) {
        // A skipped value does not remove an earlier value stored under the same name; that old
        // value stays.
        if (value instanceof Number) {
            if (value instanceof Float) {
                float v = ((Number) value).floatValue();
                if (Float.isInfinite(v) || Float.isNaN(v)) {
                    return this;
                }
            } else {
                double v = ((Number) value).doubleValue();
                if (Double.isInfinite(v) || Double.isNaN(v)) {
                    return this;
                }
            }
        }

        // This override declares no exception, so JSONException, for example from a null name, is
        // rethrown unchecked rather than wrapped.
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the checked JSONException leaves
        // without a throws clause. The method never returns normally; the return type only allows
        // "throw rethrow(e)".
        throw (T) thrown;
    }
}
