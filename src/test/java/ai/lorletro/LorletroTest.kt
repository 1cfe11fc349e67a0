/*
 * Drives the Lorletro facade against a local EventServer and InferenceServer. Before
 * initialization its calls answer false. After it, each setter, clearer, inference request and
 * device-id fetch is checked through the DataStore and SessionState in the Registry, or through
 * what the servers received. The inference server's address reaches the SDK through the
 * lorletro.inference.url system property, which is set in init and cleared in tearDown along with
 * the locale.
 */
package ai.lorletro

import InferenceServer
import ai.lorletro.common.BiConsumer
import ai.lorletro.common.Consumer
import ai.lorletro.common.LorletroError
import ai.lorletro.common.LorletroInference
import ai.lorletro.session.DataStore
import ai.lorletro.session.SessionState
import android.os.Looper
import di.ContextHolder
import di.Registry
import event.EventModuleConfig
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.EventServer

/** The public facade itself: Lorletro holds one core for the whole JVM, so this is its only test. */
@RunWith(RobolectricTestRunner::class)
class LorletroTest {
    private val events = EventServer.start(0)
    /**
     * Port 0 takes a free port, which the init block passes on through the system property.
     */
    private val inference = InferenceServer.start(0)
    private val locale = Locale.getDefault()

    init {
        System.setProperty("lorletro.inference.url", "http://127.0.0.1:${inference.address.port}")
        // requests is shared across tests, so it is emptied here for the single() below to see
        // only this test's request.
        InferenceServer.requests.clear()
        Locale.setDefault(Locale.US)
    }

    @After
    fun tearDown() {
        events.stop()
        inference.stop(0)
        System.clearProperty("lorletro.inference.url")
        Locale.setDefault(locale)
    }

    /**
     * Each round also idles Robolectric's main looper, so callbacks posted to the main thread get
     * to run while waiting.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun sent(): List<JSONObject> = events.batches().flatMap { batch ->
        JSONObject(batch).getJSONArray("events").let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
    }

    @Test
    fun facadeCallsReachTheirModules() {
        val uuids = mutableListOf<String>()
        // The consumer here is never called, as the two-entry uuids list at the end shows.
        assertFalse(Lorletro.fetchDeviceUUID(Consumer { uuids += it }))
        assertFalse(Lorletro.isSDKEnabled())
        assertFalse(Lorletro.isTrackingEnabled())

        Lorletro.initializeSDK(
            RuntimeEnvironment.getApplication(),
            LorletroOption(
                "app-1", "token-1", true, null, 60_000L, false, listOf("US"), null, null,
                EventModuleConfig("app-1", events.url(), "1.0", true, 100, 64, 0), null,
            ),
        )
        assertTrue(Lorletro.isSDKEnabled())
        assertTrue(Lorletro.isTrackingEnabled())
        val registry = Registry.of(ContextHolder.current())
        val data = registry.get(DataStore::class.java)
        val state = registry.get(SessionState::class.java)

        // setUser: each value type, and the three-argument form, in the user section.
        Lorletro.setUser("externalUserID", "u-1")
        Lorletro.setUser("age", 30)
        Lorletro.setUser("coins", 5L)
        Lorletro.setUser("rate", 1.5)
        Lorletro.setUser("ratio", 0.5f)
        Lorletro.setUser("vip", true)
        Lorletro.setUser("profile", "city", "Seoul")
        Lorletro.setUser("profile", "rank", 3)
        // The text shows the section keeps insertion order, prints 5L as 5, and nests the two
        // three-argument calls under profile.
        assertEquals(
            "{externalUserID=u-1, age=30, coins=5, rate=1.5, ratio=0.5, vip=true, profile={city=Seoul, rank=3}}",
            data.getSection("user").toString(),
        )
        Lorletro.trackEvent("purchase", mapOf("price" to 3))
        await("the first event") { sent().size == 1 }
        // externalUserID from the user section is copied onto each sent event until it is cleared
        // below.
        assertEquals("u-1", sent()[0].getString("externalUserID"))

        // setContext: token, key-value and three-argument forms, with their statistics.
        Lorletro.setContext("push-token")
        Lorletro.setContext("level", 7)
        Lorletro.setContext("level", 4)
        Lorletro.setContext("attribute", "tier", "vip")
        Lorletro.setContext("finishStage", "boss", 3)
        // The one-argument form stores the token as a key of the context section with the value
        // true.
        assertEquals(true, data.getValue("context", "push-token"))
        // After level 7 then 4, the current level is the last value and the maximum the highest;
        // the Int stage count comes back as a Long.
        assertEquals(4L, state.currentLevel)
        assertEquals(7L, state.maxLevel)
        assertEquals(mapOf("boss" to 3L), state.currentFinishedStages)

        // requestInference, both forms: the decision reaches its callback, the request carries the contexts.
        val reached = mutableListOf<Any?>()
        val error = Consumer<LorletroError> { reached += it }
        // With forceResponse set to skipAd, the callback is expected to get skipAd and a parameter
        // map naming the inference path.
        assertTrue(Lorletro.requestInference("v2/test", mapOf("forceResponse" to "skipAd"), BiConsumer { action, parameters -> reached += action to parameters }, error))
        await("the decision") { reached.isNotEmpty() }
        assertEquals("skipAd" to mapOf("inference" to "v2/test"), reached.single())
        // The request body's contexts carry the user id and the context values set above; the key
        // there is spelled externalUserId.
        val body = JSONObject(InferenceServer.requests.single().body)
        val contexts = body.getJSONObject("contexts")
        assertEquals("u-1", contexts.getString("externalUserId"))
        assertEquals(4, contexts.getInt("currentLevel"))
        assertEquals("vip", contexts.getJSONObject("attributes").getString("tier"))
        assertEquals(3, contexts.getJSONObject("currentFinishedStages").getInt("boss"))
        // This decision, with no forced response, is expected to reach the default callback, which
        // becomes reached[1].
        assertTrue(Lorletro.requestInference(LorletroInference.SHOW_INTERSTITIAL_AD(null, { reached += "show" }, { reached += "skip" }, { reached += "default" }, error)))
        await("the ad decision") { reached.size == 2 }
        assertEquals("default", reached[1])

        // fetchDeviceUUID: the same UUID every time, the one the inference request carried.
        assertTrue(Lorletro.fetchDeviceUUID(Consumer { uuids += it }, Consumer { reached += it }))
        assertTrue(Lorletro.fetchDeviceUUID(Consumer { uuids += it }))
        // Both fetches give the deviceId the inference request carried, and the earlier false call
        // added nothing.
        assertEquals(listOf(body.getString("deviceId"), body.getString("deviceId")), uuids)

        // clearUser: one nested value, one key (externalUserID leaves the next event), then the section.
        Lorletro.clearUser("profile", "city")
        // Clearing one nested key leaves the rest of profile in place.
        assertEquals(mapOf("rank" to 3), data.getValue("user", "profile"))
        Lorletro.clearUser("externalUserID")
        assertNull(data.getValue("user", "externalUserID"))
        Lorletro.trackEvent("after clear")
        await("the second event") { sent().size == 2 }
        assertFalse(sent()[1].has("externalUserID"))
        Lorletro.clearUser()
        assertNull(data.getSection("user"))

        // clearContext: one nested value, one key, then the section; the maxima stay.
        Lorletro.clearContext("finishStage", "boss")
        // Removing the only stage leaves currentFinishedStages null rather than an empty map,
        // while the maximum keeps boss at 3.
        assertNull(state.currentFinishedStages)
        assertEquals(mapOf("boss" to 3L), state.maxFinishedStages)
        Lorletro.clearContext("level")
        assertNull(state.currentLevel)
        assertEquals(7L, state.maxLevel)
        Lorletro.clearContext()
        assertNull(data.getSection("context"))

        Lorletro.disableSDK()
        assertFalse(Lorletro.isSDKEnabled())
        // After disableSDK the device-id fetch is refused again and its consumer is not called.
        assertFalse(Lorletro.fetchDeviceUUID(Consumer { uuids += it }))
    }
}
