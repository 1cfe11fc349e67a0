/*
 * Keeps typed preferences in one SQLite table of text keys and text values, each value wrapped in
 * a JSON object under the field "value". The put methods build that wrapper and upsert it through
 * the private put. The get methods fetch it through the private get and unwrap it, giving null or
 * the caller's default when the row or field is missing or unreadable. Maps and lists become JSON
 * text stored as a string inside the wrapper.
 */
package storage

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import co.ab180.core.common.parser.DefaultConverter
import co.ab180.core.common.parser.f.JsonArrayFactory
import co.ab180.core.common.parser.f.MapJsonFactory
import co.ab180.core.common.parser.g.JsonConverter
import co.ab180.core.common.parser.f.JsonObjectValues
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONObject

open class PreferenceStore(context: Context, identifier: String, path: String, name: String) : DatabaseHelper(context, identifier, path, name, PreferenceStore.VERSION) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTableSql)
    }

    /**
     * An upgrade leaves the existing table and its rows untouched.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Going to a lower version discards every stored preference, since the table is dropped and
     * recreated empty.
     */
    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(dropTableSql)
        onCreate(db)
    }

    open fun clearAll() {
        writableDatabase.delete("preference", null, null)
    }

    open fun remove(key: String) {
        writableDatabase.delete("preference", "id=?", arrayOf(key))
    }

    /**
     * Because id is the primary key, CONFLICT_REPLACE turns a second write of the same key into a
     * replacement of its row.
     */
    private fun put(key: String, value: JSONObject) {
        val values = ContentValues()
        values.put("id", key)
        values.put("value", value.toString())
        writableDatabase.insertWithOnConflict(
            "preference", null, values,
            SQLiteDatabase.CONFLICT_REPLACE
        )
    }

    /**
     * Returns the stored wrapper, or null when no row matches, the value column is absent or any
     * Throwable is raised, such as for invalid JSON text.
     */
    private operator fun get(key: String): JSONObject? {
        var cursor: Cursor? = null
        return try {
            cursor = readableDatabase.query(
                "preference",
                arrayOf("value"),
                "id=?",
                arrayOf(key),
                null,
                null,
                null
            )
            // use closes the cursor on every exit, including the non-local return from inside this
            // lambda.
            cursor.use { cursor0 ->
                if (cursor0.moveToFirst()) {
                    val idx = cursor0.getColumnIndex("value")
                    return if (idx == -1) {
                        null
                    } else JSONObject(cursor0.getString(idx))
                }
            }
            // Reached only when the query matched no row.
            null
        } catch (t: Throwable) {
            null
        }
    }

    open fun putString(key: String, value: String?) {
        // JSONObject.put with a null value removes the field, so storing null saves an empty
        // wrapper that getString(key) reads back as null.
        put(key, JSONObject().put("value", value))
    }

    /**
     * getString turns a stored number or boolean into its text form; a missing field throws and is
     * mapped to null.
     */
    open fun getString(key: String): String? {
        return try {
            get(key)?.getString("value")
        } catch (t: Throwable) {
            null
        }
    }

    open fun getString(key: String, defaultValue: String): String {
        val json = get(key)
        return json?.let { JsonObjectValues.stringOrNull(it, "value") } ?: defaultValue
    }

    open fun putInt(key: String, value: Int) {
        put(key, JSONObject().put("value", value))
    }

    /**
     * getInt truncates numbers and parses numeric strings, so a stored 2.9 reads back as 2;
     * anything else throws and yields null.
     */
    open fun getInt(key: String): Int? {
        return try {
            get(key)?.getInt("value")
        } catch (t: Throwable) {
            null
        }
    }

    open fun getInt(key: String, defaultValue: Int): Int {
        val json = get(key)
        // optInt falls back to the default both when the field is missing and when it cannot be
        // read as a number.
        return json?.optInt("value", defaultValue) ?: defaultValue
    }

    open fun putLong(key: String, value: Long) {
        put(key, JSONObject().put("value", value))
    }

    open fun getLong(key: String): Long? {
        return try {
            get(key)?.getLong("value")
        } catch (t: Throwable) {
            null
        }
    }

    open fun getLong(key: String, defaultValue: Long): Long {
        val json = get(key)
        return json?.optLong("value", defaultValue) ?: defaultValue
    }

    open fun putDouble(key: String, value: Double) {
        put(key, JSONObject().put("value", value))
    }

    open fun getDouble(key: String): Double? {
        return try {
            get(key)?.getDouble("value")
        } catch (t: Throwable) {
            null
        }
    }

    open fun getDouble(key: String, defaultValue: Double): Double {
        val json = get(key)
        return json?.optDouble("value", defaultValue) ?: defaultValue
    }

    open fun putBoolean(key: String, value: Boolean) {
        put(key, JSONObject().put("value", value))
    }

    /**
     * getBoolean also accepts the strings "true" and "false" in any letter case.
     */
    open fun getBoolean(key: String): Boolean? {
        return try {
            get(key)?.getBoolean("value")
        } catch (t: Throwable) {
            null
        }
    }

    open fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        val json = get(key)
        return json?.optBoolean("value", defaultValue) ?: defaultValue
    }

    open fun putMap(key: String, value: Map<String, Any?>) {
        val json = JSONObject()
        // Serializes according to the declared value type
        val type: KClass<*> = Map::class
        // The map is written as JSON object text and that text is stored as a string field, so
        // reading it back takes two parses.
        val valueString = when (type) {
            Map::class -> MapJsonFactory.fromMap(value).toString()
            List::class -> JsonArrayFactory.fromList(value as List<Any?>).toString()
            else -> DefaultConverter.toJson(value).toString()
        }
        put(key, json.put("value", valueString))
    }

    open fun getMap(key: String): Map<String, Any?>? {
        val json = get(key)
        var map: Map<String, Any?>? = null
        if (json != null) {
            val valueString = json.optString("value")
            if (valueString != null) {
                // Decodes according to the requested result type
                val type: KClass<*> = Map::class
                map = when (type) {
                    // The inner text is parsed with JSONObject and converted to a map; malformed
                    // text throws out of getMap, since nothing here catches it.
                    Map::class -> JsonConverter.instance.toMap(JSONObject(valueString)) as Map<String, Any?>
                    List::class -> JsonConverter.instance.toList(JSONArray(valueString)) as? Map<String, Any?>
                        ?: throw IllegalAccessException()
                    else -> {
                        val valueJson = JSONObject(valueString)
                        DefaultConverter.findParser(Map::class.java)?.converter?.fromJson(valueJson) as? Map<String, Any?>
                            ?: throw IllegalAccessException()
                    }
                }
            }
        }
        return map
    }

    open fun putList(key: String, value: List<Any?>) {
        val json = JSONObject()
        // Serializes according to the declared value type
        val type: KClass<*> = List::class
        val valueString = when (type) {
            Map::class -> MapJsonFactory.fromMap(value as Map<String, Any?>).toString()
            // The list is stored as JSON array text inside the wrapper string.
            List::class -> JsonArrayFactory.fromList(value).toString()
            else -> DefaultConverter.toJson(value).toString()
        }
        put(key, json.put("value", valueString))
    }

    open fun getList(key: String): List<Any?>? {
        val json = get(key)
        var list: List<Any?>? = null
        if (json != null) {
            val valueString = json.optString("value")
            if (valueString != null) {
                // Decodes according to the requested result type
                val type: KClass<*> = List::class
                list = when (type) {
                    Map::class -> JsonConverter.instance.toMap(JSONObject(valueString)) as List<Any?>
                    // Text that is not a JSON array makes the JSONArray constructor throw, and the
                    // exception leaves getList.
                    List::class -> JsonConverter.instance.toList(JSONArray(valueString)) as? List<Any?>
                        ?: throw IllegalAccessException()
                    else -> {
                        val valueJson = JSONObject(valueString)
                        DefaultConverter.findParser(List::class.java)?.converter?.fromJson(valueJson) as? List<Any?>
                            ?: throw IllegalAccessException()
                    }
                }
            }
        }
        return list
    }

    companion object {
        const val VERSION = 1
        /**
         * id is the primary key that put relies on for replacement; both columns hold text.
         */
        private const val createTableSql =
            "CREATE TABLE IF NOT EXISTS preference (id TEXT PRIMARY KEY,value TEXT)"
        private const val dropTableSql = "DROP TABLE IF EXISTS preference"
        private const val valueColumn = "value"
    }

    init {
        // Runs in the constructor, before any database is opened, so the setting applies from the
        // first open.
        setWriteAheadLoggingEnabled(true)
    }
}
