/*
 * Converts a Contexts snapshot to and from a JSONObject, with every key passed through jsonKey.
 * toJson writes each field, converting optional maps through MapJsonFactory only when they are
 * non-null. fromJson reads the same keys back: it uses optString and optLong for plain scalars,
 * JsonObjectValues getters for the others, and ValueConvertersKt to retype each map. The value
 * type written for a map key and the converter used to read it must stay paired, because a
 * mismatch is not caught by the compiler. Checked exceptions raised while writing leave toJson
 * unchanged through rethrow.
 */
package ai.lorletro.parser;

import ai.lorletro.convert.ValueConvertersKt;
import ai.lorletro.internal.network.body.Contexts;

import co.ab180.core.common.parser.e.Converter;
import co.ab180.core.common.parser.f.JsonObjectValues;
import co.ab180.core.common.parser.f.MapJsonFactory;

import kotlin.collections.MapsKt;

import java.util.Map;

import org.json.JSONObject;

public final class ContextsJsonParser extends Converter<Contexts> {
    @Override
    public JSONObject toJson(Contexts objectInstance) throws IllegalAccessException {
        // JSONObject.put declares the checked JSONException. The catch passes any Throwable to
        // rethrow, so it propagates as-is even though only IllegalAccessException is declared.
        try {
            JSONObject json = createJsonObject();
            // Key names must match the ones fromJson reads exactly. Renaming a key on one side
            // only makes the other side fall back to its default value.
            json.put(jsonKey("appVersion"), objectInstance.getAppVersion());
            json.put(jsonKey("sdkVersion"), objectInstance.getSdkVersion());
            // sdkAttributes is converted with no null check, unlike the optional maps below. On
            // the read side a missing value is replaced with MapsKt.emptyMap() instead of null.
            json.put(jsonKey("sdkAttributes"), MapJsonFactory.fromMap(objectInstance.getSdkAttributes()));
            // These four strings are read back with optString, which yields an empty string for a
            // missing key. A null written here is therefore removed by put and comes back as ""
            // rather than null.
            json.put(jsonKey("countryCode"), objectInstance.getCountryCode());
            json.put(jsonKey("platform"), objectInstance.getPlatform());
            json.put(jsonKey("timezone"), objectInstance.getTimezone());
            json.put(jsonKey("languageCode"), objectInstance.getLanguageCode());
            // The timestamp and the session fields through sessionMaxSec are read back with
            // optLong, so an absent key becomes 0. For example, JSON without sessionCount gives a
            // Contexts whose sessionCount is 0.
            json.put(jsonKey("currentTimestamp"), objectInstance.getCurrentTimestamp());
            json.put(jsonKey("installTimestamp"), objectInstance.getInstallTimestamp());
            // externalUserId is read back through JsonObjectValues.getString, not optString, so it
            // does not share the empty-string fallback used by the strings above.
            json.put(jsonKey("externalUserId"), objectInstance.getExternalUserId());
            json.put(jsonKey("sessionStartTimestamp"), objectInstance.getSessionStartTimestamp());
            json.put(jsonKey("sessionCount"), objectInstance.getSessionCount());
            json.put(jsonKey("sessionSumSec"), objectInstance.getSessionSumSec());
            json.put(jsonKey("sessionAvgSec"), objectInstance.getSessionAvgSec());
            json.put(jsonKey("sessionMaxSec"), objectInstance.getSessionMaxSec());
            // The level fields and the achieve-level timestamp are read back with
            // JsonObjectValues.getLong instead of optLong, unlike the session fields, so they do
            // not take optLong's 0 fallback.
            json.put(jsonKey("currentLevel"), objectInstance.getCurrentLevel());
            json.put(jsonKey("maxLevel"), objectInstance.getMaxLevel());
            json.put(jsonKey("lastEventAchieveLevelTimestamp"), objectInstance.getLastEventAchieveLevelTimestamp());
            // Every optional map repeats one pattern: read the getter once into a local, convert
            // it only when non-null, and otherwise put null so the key is dropped. Each local's
            // value type decides the reader: Long maps use toLongMap and String maps use
            // toStringMap.
            Map<String, Long> currentStartedStages = objectInstance.getCurrentStartedStages();
            json.put(jsonKey("currentStartedStages"),
                    currentStartedStages != null ? MapJsonFactory.fromMap(currentStartedStages) : null);
            Map<String, Long> maxStartedStages = objectInstance.getMaxStartedStages();
            json.put(jsonKey("maxStartedStages"),
                    maxStartedStages != null ? MapJsonFactory.fromMap(maxStartedStages) : null);
            // Attribute maps hold String values, so fromJson restores them with toStringMap, not
            // toLongMap.
            Map<String, String> lastEventStartedStageAttributes = objectInstance.getLastEventStartedStageAttributes();
            json.put(jsonKey("lastEventStartedStageAttributes"),
                    lastEventStartedStageAttributes != null
                            ? MapJsonFactory.fromMap(lastEventStartedStageAttributes) : null);
            Map<String, Long> lastEventStartedStageTimestamps = objectInstance.getLastEventStartedStageTimestamps();
            json.put(jsonKey("lastEventStartedStageTimestamps"),
                    lastEventStartedStageTimestamps != null
                            ? MapJsonFactory.fromMap(lastEventStartedStageTimestamps) : null);
            Map<String, Long> inSessionLastEventStartedStageTimestamps =
                    objectInstance.getInSessionLastEventStartedStageTimestamps();
            json.put(jsonKey("inSessionLastEventStartedStageTimestamps"),
                    inSessionLastEventStartedStageTimestamps != null
                            ? MapJsonFactory.fromMap(inSessionLastEventStartedStageTimestamps) : null);
            Map<String, Long> eventStartedStageCounts = objectInstance.getEventStartedStageCounts();
            json.put(jsonKey("eventStartedStageCounts"),
                    eventStartedStageCounts != null ? MapJsonFactory.fromMap(eventStartedStageCounts) : null);
            Map<String, Long> currentFinishedStages = objectInstance.getCurrentFinishedStages();
            json.put(jsonKey("currentFinishedStages"),
                    currentFinishedStages != null ? MapJsonFactory.fromMap(currentFinishedStages) : null);
            Map<String, Long> maxFinishedStages = objectInstance.getMaxFinishedStages();
            json.put(jsonKey("maxFinishedStages"),
                    maxFinishedStages != null ? MapJsonFactory.fromMap(maxFinishedStages) : null);
            Map<String, String> lastEventFinishedStageAttributes = objectInstance.getLastEventFinishedStageAttributes();
            json.put(jsonKey("lastEventFinishedStageAttributes"),
                    lastEventFinishedStageAttributes != null
                            ? MapJsonFactory.fromMap(lastEventFinishedStageAttributes) : null);
            Map<String, Long> lastEventFinishedStageTimestamps = objectInstance.getLastEventFinishedStageTimestamps();
            json.put(jsonKey("lastEventFinishedStageTimestamps"),
                    lastEventFinishedStageTimestamps != null
                            ? MapJsonFactory.fromMap(lastEventFinishedStageTimestamps) : null);
            Map<String, Long> inSessionLastEventFinishedStageTimestamps =
                    objectInstance.getInSessionLastEventFinishedStageTimestamps();
            json.put(jsonKey("inSessionLastEventFinishedStageTimestamps"),
                    inSessionLastEventFinishedStageTimestamps != null
                            ? MapJsonFactory.fromMap(inSessionLastEventFinishedStageTimestamps) : null);
            Map<String, Long> eventFinishedStageCounts = objectInstance.getEventFinishedStageCounts();
            json.put(jsonKey("eventFinishedStageCounts"),
                    eventFinishedStageCounts != null ? MapJsonFactory.fromMap(eventFinishedStageCounts) : null);
            // currentTotalFinishedStages is a Long map like the stage counters above, and it is
            // read back with toLongMap.
            Map<String, Long> currentTotalFinishedStages = objectInstance.getCurrentTotalFinishedStages();
            json.put(jsonKey("currentTotalFinishedStages"),
                    currentTotalFinishedStages != null ? MapJsonFactory.fromMap(currentTotalFinishedStages)
                            : null);
            Map<String, Double> lastEcpmValues = objectInstance.getLastEcpmValues();
            json.put(jsonKey("lastEcpmValues"),
                    lastEcpmValues != null ? MapJsonFactory.fromMap(lastEcpmValues) : null);
            // Currency codes are String maps, restored with toStringMap. The two currency maps
            // below follow the same pairing.
            Map<String, String> lastEcpmCurrencies = objectInstance.getLastEcpmCurrencies();
            json.put(jsonKey("lastEcpmCurrencies"),
                    lastEcpmCurrencies != null ? MapJsonFactory.fromMap(lastEcpmCurrencies) : null);
            // The three IAA maps are all Long-valued and are read back with toLongMap.
            Map<String, Long> eventIaaCounts = objectInstance.getEventIaaCounts();
            json.put(jsonKey("eventIaaCounts"),
                    eventIaaCounts != null ? MapJsonFactory.fromMap(eventIaaCounts) : null);
            Map<String, Long> lastEventIaaTimestamps = objectInstance.getLastEventIaaTimestamps();
            json.put(jsonKey("lastEventIaaTimestamps"),
                    lastEventIaaTimestamps != null ? MapJsonFactory.fromMap(lastEventIaaTimestamps) : null);
            Map<String, Long> inSessionLastEventIaaTimestamps = objectInstance.getInSessionLastEventIaaTimestamps();
            json.put(jsonKey("inSessionLastEventIaaTimestamps"),
                    inSessionLastEventIaaTimestamps != null
                            ? MapJsonFactory.fromMap(inSessionLastEventIaaTimestamps) : null);
            // eventIapCount comes back through optLong and becomes 0 when missing. The two IAP
            // timestamps use JsonObjectValues.getLong instead.
            json.put(jsonKey("eventIapCount"), objectInstance.getEventIapCount());
            json.put(jsonKey("lastEventIapTimestamp"), objectInstance.getLastEventIapTimestamp());
            json.put(jsonKey("inSessionLastEventIapTimestamp"), objectInstance.getInSessionLastEventIapTimestamp());
            Map<String, String> currentHardCurrencies = objectInstance.getCurrentHardCurrencies();
            json.put(jsonKey("currentHardCurrencies"),
                    currentHardCurrencies != null ? MapJsonFactory.fromMap(currentHardCurrencies) : null);
            Map<String, String> currentSoftCurrencies = objectInstance.getCurrentSoftCurrencies();
            json.put(jsonKey("currentSoftCurrencies"),
                    currentSoftCurrencies != null ? MapJsonFactory.fromMap(currentSoftCurrencies) : null);
            // eventCount follows the same split: optLong for the count, and
            // JsonObjectValues.getLong for lastEventTimestamp.
            json.put(jsonKey("eventCount"), objectInstance.getEventCount());
            json.put(jsonKey("lastEventTimestamp"), objectInstance.getLastEventTimestamp());
            // attributes is a raw Map. It is the only map that fromJson passes to the constructor
            // exactly as JsonObjectValues.getMap returns it, with no retyping and no empty-map
            // fallback.
            Map attributes = objectInstance.getAttributes();
            json.put(jsonKey("attributes"), attributes != null ? MapJsonFactory.fromMap(attributes) : null);
            return json;
        } catch (Throwable thrown) {
            // rethrow never returns normally. Writing it as a throw only lets the compiler see
            // that this branch ends the method.
            throw rethrow(thrown);
        }
    }

    @Override
    public Contexts fromJson(JSONObject rootJson) {
        // These locals exist only so that each map lookup can be assigned inside its constructor
        // argument. One getMap call then serves both the null test and the conversion.
        Map<String, Object> sdkAttributes;
        Map<String, Object> currentStartedStages;
        Map<String, Object> maxStartedStages;
        Map<String, Object> lastEventStartedStageAttributes;
        Map<String, Object> lastEventStartedStageTimestamps;
        Map<String, Object> inSessionLastEventStartedStageTimestamps;
        Map<String, Object> eventStartedStageCounts;
        Map<String, Object> currentFinishedStages;
        Map<String, Object> maxFinishedStages;
        Map<String, Object> lastEventFinishedStageAttributes;
        Map<String, Object> lastEventFinishedStageTimestamps;
        Map<String, Object> inSessionLastEventFinishedStageTimestamps;
        Map<String, Object> eventFinishedStageCounts;
        Map<String, Object> currentTotalFinishedStages;
        Map<String, Object> lastEcpmValues;
        Map<String, Object> lastEcpmCurrencies;
        Map<String, Object> eventIaaCounts;
        Map<String, Object> lastEventIaaTimestamps;
        Map<String, Object> inSessionLastEventIaaTimestamps;
        Map<String, Object> currentHardCurrencies;
        Map<String, Object> currentSoftCurrencies;
        // Arguments are positional and follow the Contexts constructor order. Many neighbours
        // share a type, such as the five session longs and the runs of Long maps, so a reordered
        // argument still compiles but quietly shifts values into the wrong fields.
        return new Contexts(
                rootJson.optString(jsonKey("appVersion")),
                rootJson.optString(jsonKey("sdkVersion")),
                (sdkAttributes = JsonObjectValues.getMap(rootJson, jsonKey("sdkAttributes"))) == null
                        ? MapsKt.emptyMap() : sdkAttributes,
                rootJson.optString(jsonKey("countryCode")),
                rootJson.optString(jsonKey("platform")),
                rootJson.optString(jsonKey("timezone")),
                rootJson.optString(jsonKey("languageCode")),
                rootJson.optLong(jsonKey("currentTimestamp")),
                rootJson.optLong(jsonKey("installTimestamp")),
                JsonObjectValues.getString(rootJson, jsonKey("externalUserId")),
                rootJson.optLong(jsonKey("sessionStartTimestamp")),
                rootJson.optLong(jsonKey("sessionCount")),
                rootJson.optLong(jsonKey("sessionSumSec")),
                rootJson.optLong(jsonKey("sessionAvgSec")),
                rootJson.optLong(jsonKey("sessionMaxSec")),
                JsonObjectValues.getLong(rootJson, jsonKey("currentLevel")),
                JsonObjectValues.getLong(rootJson, jsonKey("maxLevel")),
                JsonObjectValues.getLong(rootJson, jsonKey("lastEventAchieveLevelTimestamp")),
                (currentStartedStages = JsonObjectValues.getMap(rootJson, jsonKey("currentStartedStages"))) != null
                        ? ValueConvertersKt.toLongMap(currentStartedStages) : null,
                (maxStartedStages = JsonObjectValues.getMap(rootJson, jsonKey("maxStartedStages"))) != null
                        ? ValueConvertersKt.toLongMap(maxStartedStages) : null,
                (lastEventStartedStageAttributes =
                        JsonObjectValues.getMap(rootJson, jsonKey("lastEventStartedStageAttributes"))) != null
                        ? ValueConvertersKt.toStringMap(lastEventStartedStageAttributes) : null,
                (lastEventStartedStageTimestamps =
                        JsonObjectValues.getMap(rootJson, jsonKey("lastEventStartedStageTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(lastEventStartedStageTimestamps) : null,
                (inSessionLastEventStartedStageTimestamps =
                        JsonObjectValues.getMap(rootJson, jsonKey("inSessionLastEventStartedStageTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(inSessionLastEventStartedStageTimestamps) : null,
                (eventStartedStageCounts = JsonObjectValues.getMap(rootJson, jsonKey("eventStartedStageCounts")))
                        != null ? ValueConvertersKt.toLongMap(eventStartedStageCounts) : null,
                (currentFinishedStages = JsonObjectValues.getMap(rootJson, jsonKey("currentFinishedStages"))) != null
                        ? ValueConvertersKt.toLongMap(currentFinishedStages) : null,
                (maxFinishedStages = JsonObjectValues.getMap(rootJson, jsonKey("maxFinishedStages"))) != null
                        ? ValueConvertersKt.toLongMap(maxFinishedStages) : null,
                (lastEventFinishedStageAttributes =
                        JsonObjectValues.getMap(rootJson, jsonKey("lastEventFinishedStageAttributes"))) != null
                        ? ValueConvertersKt.toStringMap(lastEventFinishedStageAttributes) : null,
                (lastEventFinishedStageTimestamps =
                        JsonObjectValues.getMap(rootJson, jsonKey("lastEventFinishedStageTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(lastEventFinishedStageTimestamps) : null,
                (inSessionLastEventFinishedStageTimestamps =
                        JsonObjectValues.getMap(rootJson, jsonKey("inSessionLastEventFinishedStageTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(inSessionLastEventFinishedStageTimestamps) : null,
                (eventFinishedStageCounts = JsonObjectValues.getMap(rootJson, jsonKey("eventFinishedStageCounts")))
                        != null ? ValueConvertersKt.toLongMap(eventFinishedStageCounts) : null,
                (currentTotalFinishedStages =
                        JsonObjectValues.getMap(rootJson, jsonKey("currentTotalFinishedStages"))) != null
                        ? ValueConvertersKt.toLongMap(currentTotalFinishedStages) : null,
                (lastEcpmValues = JsonObjectValues.getMap(rootJson, jsonKey("lastEcpmValues"))) != null
                        ? ValueConvertersKt.toDoubleMap(lastEcpmValues) : null,
                (lastEcpmCurrencies = JsonObjectValues.getMap(rootJson, jsonKey("lastEcpmCurrencies"))) != null
                        ? ValueConvertersKt.toStringMap(lastEcpmCurrencies) : null,
                (eventIaaCounts = JsonObjectValues.getMap(rootJson, jsonKey("eventIaaCounts"))) != null
                        ? ValueConvertersKt.toLongMap(eventIaaCounts) : null,
                (lastEventIaaTimestamps = JsonObjectValues.getMap(rootJson, jsonKey("lastEventIaaTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(lastEventIaaTimestamps) : null,
                (inSessionLastEventIaaTimestamps =
                        JsonObjectValues.getMap(rootJson, jsonKey("inSessionLastEventIaaTimestamps"))) != null
                        ? ValueConvertersKt.toLongMap(inSessionLastEventIaaTimestamps) : null,
                rootJson.optLong(jsonKey("eventIapCount")),
                JsonObjectValues.getLong(rootJson, jsonKey("lastEventIapTimestamp")),
                JsonObjectValues.getLong(rootJson, jsonKey("inSessionLastEventIapTimestamp")),
                (currentHardCurrencies = JsonObjectValues.getMap(rootJson, jsonKey("currentHardCurrencies"))) != null
                        ? ValueConvertersKt.toStringMap(currentHardCurrencies) : null,
                (currentSoftCurrencies = JsonObjectValues.getMap(rootJson, jsonKey("currentSoftCurrencies"))) != null
                        ? ValueConvertersKt.toStringMap(currentSoftCurrencies) : null,
                rootJson.optLong(jsonKey("eventCount")),
                JsonObjectValues.getLong(rootJson, jsonKey("lastEventTimestamp")),
                JsonObjectValues.getMap(rootJson, jsonKey("attributes")));
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
