/*
 * Checks that PreferenceStore persists values. Values written through one instance are read back
 * by a fresh instance built with the same four arguments. Missing keys read as null or as the
 * given default, and remove and clearAll delete entries. The properties from delegates read and
 * write keys named after the Kotlin property. The arguments ("test", "prefs", "store") are
 * expected to resolve to noBackupFilesDir/test/prefs.store.db.
 */
package storage

import org.robolectric.RuntimeEnvironment
import delegates.LongProperty
import delegates.NullableLongProperty
import delegates.StringMapProperty
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each reopened instance uses these same arguments, so they all share one file.
     */
    private val store = PreferenceStore(app, "test", "prefs", "store")

    @After
    fun close() = store.close()

    @Test
    fun valuesOfEachKindAreReadBackFromTheFile() {
        store.putString("s", "text")
        store.putInt("i", 7)
        // 1 shl 40 is 1,099,511,627,776, beyond Int range, so this checks that longs are not
        // narrowed.
        store.putLong("l", 1L shl 40)
        store.putDouble("d", 2.5)
        store.putBoolean("b", true)
        // Nested maps and mixed-type lists must come back with their Int values as Int.
        store.putMap("m", mapOf("a" to 1, "n" to mapOf("x" to "y")))
        store.putList("li", listOf("a", 2))
        val reopened = PreferenceStore(app, "test", "prefs", "store")
        assertEquals("text", reopened.getString("s"))
        assertEquals(7, reopened.getInt("i"))
        assertEquals(1L shl 40, reopened.getLong("l"))
        assertEquals(2.5, reopened.getDouble("d")!!, 0.0)
        assertEquals(true, reopened.getBoolean("b"))
        assertEquals(mapOf("a" to 1, "n" to mapOf("x" to "y")), reopened.getMap("m"))
        assertEquals(listOf("a", 2), reopened.getList("li"))
        reopened.close()
        assertTrue(File(app.noBackupFilesDir, "test/prefs.store.db").exists())
    }

    @Test
    fun missingKeysReadAsNullOrDefault_andRemoveAndClearAll() {
        assertNull(store.getString("none"))
        assertNull(store.getMap("none"))
        // The default is returned only because the key is absent.
        assertEquals("dflt", store.getString("none", "dflt"))
        assertEquals(5L, store.getLong("none", 5L))
        store.putLong("a", 1)
        store.putLong("b", 2)
        // Removing "a" must leave "b" untouched.
        store.remove("a")
        assertNull(store.getLong("a"))
        assertEquals(2L, store.getLong("b"))
        store.clearAll()
        assertNull(store.getLong("b"))
    }

    class Stats(store: PreferenceStore) {
        var count by LongProperty(store, 0L)
        var startedAt by NullableLongProperty(store)
        var names by StringMapProperty(store)
    }

    @Test
    fun delegatedPropertiesSurviveANewStoreOnTheSameFile() {
        val stats = Stats(store)
        // With nothing stored yet, LongProperty yields its 0L default.
        assertEquals(0L, stats.count)
        stats.count = 3
        stats.startedAt = 10L
        stats.names = mapOf("a" to "b")
        // Setting null after a value must read back as null from a new instance.
        stats.startedAt = null
        val again = PreferenceStore(app, "test", "prefs", "store")
        val read = Stats(again)
        assertEquals(3L, read.count)
        assertNull(read.startedAt)
        assertEquals(mapOf("a" to "b"), read.names)
        assertEquals(3L, again.getLong("count"))
        again.close()
    }
}
