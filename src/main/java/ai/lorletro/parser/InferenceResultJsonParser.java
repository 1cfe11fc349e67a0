/*
 * Converts a RequestInferenceResult, which holds one optional suggested inference, to and from
 * JSON under the "suggested" key. toJson hands the nested object to the default converter.
 * fromJson looks up the class parser registered for SuggestedInference and parses through its
 * converter.
 */
package ai.lorletro.parser;

import ai.lorletro.internal.network.response.RequestInferenceResult;
import ai.lorletro.internal.network.response.SuggestedInference;

import co.ab180.core.common.parser.ClassParser;
import co.ab180.core.common.parser.DefaultConverter;
import co.ab180.core.common.parser.e.Converter;

import org.json.JSONObject;

public final class InferenceResultJsonParser extends Converter<RequestInferenceResult> {
    @Override
    public JSONObject toJson(RequestInferenceResult objectInstance) throws IllegalAccessException {
        try {
            JSONObject json = createJsonObject();
            String suggestedKey = jsonKey("suggested");
            SuggestedInference suggested = objectInstance.getSuggested();
            // A null suggestion is put as null, which org.json treats as removing the key, so the
            // result is an empty object.
            json.put(suggestedKey, suggested != null ? DefaultConverter.DEFAULT.toJson(suggested) : null);
            return json;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public RequestInferenceResult fromJson(JSONObject rootJson) throws IllegalAccessException {
        // optJSONObject returns null when the key is missing or not an object, so such input
        // yields a result with a null suggestion instead of an error.
        JSONObject suggestedJson = rootJson.optJSONObject(jsonKey("suggested"));
        SuggestedInference suggested = null;
        if (suggestedJson != null) {
            ClassParser classParser =
                    DefaultConverter.getClassParser(DefaultConverter.DEFAULT, SuggestedInference.class);
            Converter<Object> converter;
            Object parsed;
            // If no class parser or converter is registered, parsed stays null and the check below
            // throws.
            if (classParser != null && (converter = classParser.getConverter()) != null) {
                parsed = converter.fromJson(suggestedJson);
            } else {
                parsed = null;
            }
            if (parsed instanceof SuggestedInference) {
                suggested = (SuggestedInference) parsed;
            }
            // A present but unparsable "suggested" object is rejected
            if (suggested == null) {
                throw new IllegalAccessException();
            }
        }
        return new RequestInferenceResult(suggested);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the original Throwable unchanged.
        throw (T) thrown;
    }
}
