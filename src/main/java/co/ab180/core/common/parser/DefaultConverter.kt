package co.ab180.core.common.parser

import co.ab180.core.common.parser.f.MapJsonFactory
import org.json.JSONObject

/**
 * Converts objects to JSON: a class with [RuleWith] through its converter, any other object field
 * by field through [ObjectSerializer].
 */
object DefaultConverter {
    @JvmField
    val DEFAULT: DefaultConverter = this

    @JvmField
    val instance: DefaultConverter = this

    private val parsers = HashMap<Class<*>, ClassParser?>()

    /**
     * The parser for [cls], made once; null when the class has no usable [RuleWith].
     */
    @JvmStatic
    fun getClassParser(converter: DefaultConverter, cls: Class<*>): ClassParser? = synchronized(converter.parsers) {
        converter.parsers.getOrPut(cls) {
            try {
                ClassParser(cls)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun findParser(cls: Class<*>): ClassParser? = getClassParser(this, cls)

    fun findAdapter(cls: Class<*>): ClassParser? = findParser(cls)

    @Throws(IllegalAccessException::class)
    fun toJson(obj: Any?): JSONObject {
        if (obj == null) throw IllegalAccessException()
        return findParser(obj.javaClass)?.converter?.toJson(obj)
            ?: MapJsonFactory.fromMap(ObjectSerializer.instance.toMap(obj))
    }

    @Throws(IllegalAccessException::class)
    fun toJSONObject(obj: Any?): JSONObject = toJson(obj)
}
