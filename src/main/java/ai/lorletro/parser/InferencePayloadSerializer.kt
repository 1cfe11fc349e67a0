/*
 * Converts InferencePayload to and from JSON, passing each field name through resolveName. toJson
 * writes deviceId, writes parameters as a JSON object built by MapJsonFactory, and hands contexts
 * to DefaultConverter. fromJson reads the same fields back and hands contexts to the converter
 * registered for Contexts.
 */
package ai.lorletro.parser

import ai.lorletro.internal.network.body.Contexts
import ai.lorletro.internal.network.body.InferencePayload
import co.ab180.core.common.parser.DefaultConverter
import co.ab180.core.common.parser.e.Converter
import co.ab180.core.common.parser.f.JsonObjectValues
import co.ab180.core.common.parser.f.MapJsonFactory
import org.json.JSONObject

internal class InferencePayloadSerializer : Converter<InferencePayload>() {
    override fun toJson(obj: InferencePayload): JSONObject = createJsonObject().apply {
        // With org.json, putting a null value removes the key, so a null deviceId or null
        // parameters is left out of the output.
        put(resolveName("deviceId"), obj.deviceId)
        put(resolveName("parameters"), obj.parameters?.let { MapJsonFactory.fromMap(it) })
        put(resolveName("contexts"), DefaultConverter.toJSONObject(obj.contexts))
    }

    /**
     * Whether or not contexts is present, a missing Contexts adapter or a result of another type
     * throws IllegalAccessException.
     */
    override fun fromJson(payload: JSONObject): InferencePayload = InferencePayload(
        deviceId = JsonObjectValues.getString(payload, resolveName("deviceId")),
        parameters = JsonObjectValues.getMap(payload, resolveName("parameters")),
        contexts = payload.optJSONObject(resolveName("contexts"))?.let { json ->
            DefaultConverter.findAdapter(Contexts::class.java)?.converter?.fromJson(json) as? Contexts
                ?: throw IllegalAccessException()
        }
            // Without contexts in the payload, they are converted from an empty object.
            ?: JSONObject("{}").let { json ->
                DefaultConverter.findAdapter(Contexts::class.java)?.converter?.fromJson(json) as? Contexts
                    ?: throw IllegalAccessException()
            },
    )
}
