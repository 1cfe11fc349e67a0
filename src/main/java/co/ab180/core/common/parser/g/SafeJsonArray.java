package co.ab180.core.common.parser.g;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * {@link JSONArray} instance but {@link #put(double)} and
 * {@link #put(Object)} ignore values that are infinite or NaN.
 */
final public class SafeJsonArray extends JSONArray {
    /**
     * If given value is infinite or NaN, this method returns
     * this {@link SafeJsonArray} instance without progress. Otherwise,
     * it will returns same result of {@link JSONArray#put(double)}.
     */
    @Override
    public JSONArray put(double value) throws JSONException {
        // JSONArray.put(double) would throw for these values. Skipping them leaves the array one
        // element shorter instead.
        if (Double.isInfinite(value) || Double.isNaN(value)) {
            return this;
        }

        return super.put(value);
    }

    /**
     * If given value is infinite or NaN, this method returns
     * this {@link SafeJsonArray} instance without progress. Otherwise,
     * it will returns same result of {@link JSONArray#put(Object)}.
     */
    @Override
    public JSONArray put(Object value) {
        if (value instanceof Number) {
            // Floats are checked at float precision and every other Number via doubleValue. A
            // BigInteger of 10^400 therefore gives Infinity and is dropped.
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

        return super.put(value);
    }
}
