/*
 * Converts SuggestedInference to and from a JSONObject with an action string and an optional
 * parameters map. Field names pass through the base Converter's resolveName, so both directions
 * use the same keys. Any failure is rethrown as it was thrown.
 */
package ai.lorletro.parser;

import ai.lorletro.internal.network.response.SuggestedInference;

import co.ab180.core.common.parser.e.Converter;
import co.ab180.core.common.parser.f.JsonObjectValues;
import co.ab180.core.common.parser.f.MapJsonFactory;

import java.util.Map;

import org.json.JSONObject;

public final class SuggestedInferenceJsonParser extends Converter<SuggestedInference> {

    @Override
    public JSONObject toJson(SuggestedInference obj) throws IllegalAccessException {
        try {
            JSONObject jsonObject = createJsonObject();
            jsonObject.put(resolveName("action"), obj.getAction());
            String parametersKey = resolveName("parameters");
            Map<String, Object> parameters = obj.getParameters();
            // With null parameters, org.json's put removes the key, so the output simply has no
            // parameters field.
            jsonObject.put(parametersKey, parameters != null ? MapJsonFactory.fromMap(parameters) : null);
            return jsonObject;
        } catch (Throwable throwable) {
            // rethrow never returns; the throw keyword only lets the compiler see that the method
            // ends here.
            throw rethrow(throwable);
        }
    }

    @Override
    public SuggestedInference fromJson(JSONObject json) {
        try {
            // getString throws if action is absent, and that exception is rethrown unchanged.
            return new SuggestedInference(json.getString(resolveName("action")), JsonObjectValues.readMap(json, resolveName("parameters")));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable without declaring it, so checked JSON exceptions pass through unchanged.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it cannot fail and the original throwable
        // propagates as is.
        throw (T) thrown;
    }
}
