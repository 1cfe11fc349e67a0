/*
 * Tests the JSON conversion layer in three ways. A class marked with RuleWith is written and read
 * through the named Converter, whose resolveName turns a Kotlin property name into its JsonName
 * key. A class without RuleWith still serializes: JsonName keys are used, sets become arrays and
 * null properties are left out. MapJsonFactory and JsonArrayFactory feed nested maps, lists,
 * arrays and sequences into JSON, and JsonConverter reads them back without the null and NaN
 * entries.
 */
package co.ab180.core.common.parser

import co.ab180.core.common.parser.e.Converter
import co.ab180.core.common.parser.f.JsonArrayFactory
import co.ab180.core.common.parser.f.MapJsonFactory
import co.ab180.core.common.parser.g.JsonConverter
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * RuleWith makes DefaultConverter use PointConverter, and the JsonName values are what resolveName
 * returns, so Point(3, 4) is expected to come out as {"px":3,"py":4}.
 */
@RuleWith(DefaultConverterTest.PointConverter::class)
class Point(@JsonName("px") val x: Long, @JsonName("py") val y: Long)

class Plain(@JsonName("label") val name: String, val tags: Set<String>, val missing: String?)

class DefaultConverterTest {
    class PointConverter : Converter<Point>() {
        /**
         * resolveName("x") gives "px" here, so this reads the same keys toJson writes.
         */
        override fun fromJson(jsonObject: JSONObject) = Point(jsonObject.getLong(resolveName("x")), jsonObject.getLong(resolveName("y")))

        override fun toJson(instance: Point): JSONObject =
            createJsonObject().put(resolveName("x"), instance.x).put(resolveName("y"), instance.y)
    }

    @Test
    fun ruleWithClassGoesThroughItsConverterAndBack() {
        val json = DefaultConverter.toJson(Point(3, 4))
        assertEquals("""{"px":3,"py":4}""", json.toString())
        // findParser gives a nullable result, so !! makes the test fail at once if no parser is
        // found for Point; fromJson is not typed to Point, hence the cast.
        val back = DefaultConverter.findParser(Point::class.java)!!.converter.fromJson(json) as Point
        assertEquals(3L to 4L, back.x to back.y)
    }

    @Test
    fun otherObjectGoesThroughObjectSerializer() {
        val json = DefaultConverter.DEFAULT.toJson(Plain("a", linkedSetOf("x", "y"), null))
        assertEquals("a", json.getString("label"))
        assertEquals(JSONArray(listOf("x", "y")).toString(), json.getJSONArray("tags").toString())
        // A null property is left out rather than written as JSON null.
        assertEquals(false, json.has("missing"))
        // Plain has no adapter, yet the serialization above still succeeded.
        assertNull(DefaultConverter.findAdapter(Plain::class.java))
    }

    @Test
    fun nestedCollectionsRoundTripWithoutNullsAndNaN() {
        val json = MapJsonFactory.fromMap(
            mapOf(
                "list" to listOf(1, null, Double.NaN, "b"),
                "map" to mapOf("k" to arrayOf(1L, 2L), "n" to null),
                "seq" to sequenceOf(true, false),
                "nan" to Float.NaN,
            )
        )
        // After the round trip, the null and NaN are gone from "list", the null entry "n" is gone
        // from "map", the Long array and the sequence come back as lists, and the Float.NaN entry
        // "nan" is gone entirely.
        assertEquals(
            mapOf("list" to listOf(1, "b"), "map" to mapOf("k" to listOf(1L, 2L)), "seq" to listOf(true, false)),
            JsonConverter.instance.toMap(json)
        )
        // The leading null is dropped, leaving a one-element list.
        assertEquals(listOf(mapOf("a" to 1)), JsonConverter.instance.toList(JsonArrayFactory.fromList(listOf(null, mapOf("a" to 1)))))
    }
}
