/*
 * Builds a dependency registry around the Robolectric application, a preference store, a fixed
 * clock and the inference classes. It then sends LorletroInference requests through
 * InferenceFilter.isAllowed and checks both what InferenceServer recorded and which callback ran.
 * Requests go over HTTP to the server's port, which init puts in the lorletro.inference.url
 * property, and the forceResponse parameter of each request picks the server's answer.
 * InferenceServer.requests is static and is cleared whenever a test instance is built, so size
 * checks count only the current test's requests. Callbacks arrive through the main looper, which
 * awaitOn keeps draining while it waits.
 */
package ai.lorletro.event

import InferenceServer
import ai.lorletro.LorletroOption
import ai.lorletro.common.Consumer
import ai.lorletro.common.LorletroError
import ai.lorletro.common.LorletroErrorCode
import ai.lorletro.common.LorletroInference
import ai.lorletro.core.session.preference.LorletroPreferenceStore
import ai.lorletro.inference.ApiServiceImpl
import ai.lorletro.inference.InferenceRepository
import ai.lorletro.internal.network.body.Contexts
import ai.lorletro.session.AggregatingAttributeStore
import ai.lorletro.session.DataStore
import ai.lorletro.session.SessionState
import ai.lorletro.session.SessionStoreImpl
import ai.lorletro.session.SessionStatsImpl
import ai.lorletro.session.SessionStore
import android.content.Context
import android.os.Looper
import co.ab180.core.common.parser.DefaultConverter
import di.Binding
import di.ContainerBuilder
import di.Containers
import event.Clock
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
import timing.Timer

/** Inference requests from InferenceRepositoryImpl to the stand-in server, bound as ServiceModule binds them. */
@RunWith(RobolectricTestRunner::class)
class InferenceRequestTest {
    /**
     * Port 0 lets the system pick a free port; init reads the chosen one from server.address.
     */
    private val server = InferenceServer.start(0)
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = LorletroPreferenceStore(app, "test")
    /**
     * The tests rely on this option refusing JP while letting US and KR through, and on the
     * wrapper map coming back as contexts.sdkAttributes.
     */
    private val option = LorletroOption(
        "app-1", "token-1", true, null, 300_000L, false, listOf("kr", "US"), mapOf("wrapper" to "unity"), null, null, null,
    )
    /**
     * InferenceFilter is the entry point the tests use; ApiServiceImpl gets the option's name and
     * token, and the token reaches the server as the Bearer header.
     */
    private val registry = Containers.create {
        it.include(
            ContainerBuilder.build {
                bindings.add(Binding(Context::class.java) { app })
                bindings.add(Binding(LorletroOption::class.java) { option })
                bindings.add(Binding(Clock::class.java) { DeviceClock })
                bindings.add(Binding(DataStore::class.java) { AggregatingAttributeStore(prefs) })
                bindings.add(Binding(SessionState::class.java) { SessionStatsImpl(prefs) })
                bindings.add(Binding(SessionStore::class.java) { SessionStoreImpl(prefs) })
                bindings.add(Binding(AttributeListener::class.java) { ContextAttributeProvider() })
                bindings.add(Binding(CountryGate::class.java) { LorletroInfoProvider() })
                bindings.add(Binding(InferenceFilter::class.java) { InferenceRepositoryImpl() })
                bindings.add(Binding(TimingMetrics::class.java) { TimingMetricsImpl() })
                bindings.add(Binding(LogSink::class.java) { UserIdentity() })
                bindings.add(Binding(ContextsFactory::class.java) { ContextsFactoryImpl() })
                bindings.add(Binding(InferenceRepository::class.java) { ApiServiceImpl(option.name, option.token, Timer()) })
            },
        )
    }
    private val filter = registry.get(InferenceFilter::class.java)
    /**
     * Saved so tearDown can restore it, because init and failuresReachTheirErrors change the
     * default locale for the whole JVM.
     */
    private val locale = Locale.getDefault()

    /**
     * deviceId is fixed so the body's deviceId can be asserted as "device-1".
     */
    private object DeviceClock : Clock {
        override fun sync(elapsedTime: Long) = Unit
        override fun now(): Long = System.currentTimeMillis()
        override fun nextId(): String = "id"
        override fun deviceId(): String = "device-1"
    }

    init {
        System.setProperty("lorletro.inference.url", "http://127.0.0.1:${server.address.port}")
        InferenceServer.requests.clear()
        // With US the body's countryCode is "US" and the country check passes.
        Locale.setDefault(Locale.US)
    }

    @After
    fun tearDown() {
        server.stop(0)
        prefs.close()
        // Without this, failuresReachTheirErrors would leave KOREA as the default for later tests.
        Locale.setDefault(locale)
        System.clearProperty("lorletro.inference.url")
    }

    /**
     * Holds one request's result; done becomes true as soon as either the success or the error
     * callback has run.
     */
    private class Outcome {
        var action: String? = null
        var parameters: Map<String, Any?>? = null
        var error: LorletroError? = null
        var onMain = false
        val done get() = action != null || error != null
    }

    /**
     * Sends an inference named v2/test whose forceResponse value selects the server's answer, then
     * blocks until a callback fires; with userData false the body loses its device and user
     * identifiers, as the first test shows.
     */
    private fun request(force: String, userData: Boolean = true): Outcome {
        val outcome = Outcome()
        val inference = LorletroInference(
            "v2/test", mapOf("forceResponse" to force, "n" to 1),
            { action, parameters ->
                outcome.action = action
                outcome.parameters = parameters
                // Records whether the success callback ran on the main thread, which the first
                // test requires.
                outcome.onMain = Looper.myLooper() == Looper.getMainLooper()
            },
            { outcome.error = it },
        )
        // isAllowed returns true when the request is let through; a refusal fails here, before any
        // waiting.
        assertTrue(filter.isAllowed(userData, inference))
        awaitOn { outcome.done }
        return outcome
    }

    /**
     * Polls for up to 10 seconds; each pass runs the tasks posted to the paused Robolectric main
     * looper, without which main-thread callbacks never run, then sleeps 10 ms to let the network
     * side progress.
     */
    private fun awaitOn(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no callback", done())
    }

    @Test
    fun inferenceSendsPayloadAndAnswersOnMainThread() {
        // The user ID is set under "externalUserID" but read back from the body as
        // contexts.externalUserId.
        registry.get(LogSink::class.java).setAttribute("externalUserID", "user-9")
        registry.get(AttributeListener::class.java).setNestedAttribute("attribute", "tier", "vip")
        registry.get(SessionState::class.java).currentLevel = 4L

        val outcome = request("skipAd")
        assertEquals("skipAd", outcome.action)
        // The success parameters carry only the inference name, not the "n" parameter that was
        // sent.
        assertEquals(mapOf("inference" to "v2/test"), outcome.parameters)
        assertTrue(outcome.onMain)
        val sent = InferenceServer.requests.single()
        // The path is "/inference/" followed by the inference name.
        assertEquals("/inference/v2/test", sent.path)
        assertEquals("Bearer token-1", sent.authorization)
        val body = JSONObject(sent.body)
        assertEquals("device-1", body.getString("deviceId"))
        assertEquals(1, body.getJSONObject("parameters").getInt("n"))
        val contexts = body.getJSONObject("contexts")
        assertEquals("user-9", contexts.getString("externalUserId"))
        assertEquals(4, contexts.getInt("currentLevel"))
        assertEquals("vip", contexts.getJSONObject("attributes").getString("tier"))
        assertEquals("unity", contexts.getJSONObject("sdkAttributes").getString("wrapper"))
        assertEquals("US", contexts.getString("countryCode"))
        assertEquals("android", contexts.getString("platform"))

        // Same bound state as the first request, so the missing fields come from userData = false
        // alone.
        request("showAd", userData = false)
        val anonymous = JSONObject(InferenceServer.requests.last().body)
        assertFalse(anonymous.has("deviceId"))
        assertFalse(anonymous.getJSONObject("contexts").has("externalUserId"))
    }

    @Test
    fun interstitialAdReachesItsCallbacks() {
        val reached = mutableListOf<String>()
        // Each known action maps to its own callback, which appends a label; an error appends its
        // code's name.
        fun ad(force: String) = LorletroInference.SHOW_INTERSTITIAL_AD(
            mapOf("forceResponse" to force),
            { reached += "show" }, { reached += "skip" }, { reached += "default" },
            Consumer { reached += it.code.name },
        )
        listOf("showAd", "skipAd", "defaultAdPolicy").forEachIndexed { i, force ->
            filter.isAllowed(true, ad(force))
            // Waiting on the list size keeps the three requests in order, one answer each.
            awaitOn { reached.size == i + 1 }
        }
        assertEquals(listOf("show", "skip", "default"), reached)
        assertEquals("/inference/v2/ads/interstitial/decision", InferenceServer.requests.last().path)

        // onSuccess called directly with an action the interstitial does not know sends no request
        // and ends in an InferenceOther error.
        ad("showAd").onSuccess("showBanner", null)
        assertEquals(LorletroErrorCode.InferenceOther.name, reached.last())
    }

    @Test
    fun failuresReachTheirErrors() {
        Locale.setDefault(Locale.JAPAN)
        val blocked = Outcome()
        // No waiting: with JP refused, the error callback runs during isAllowed itself and the
        // server sees nothing.
        filter.isAllowed(true, LorletroInference("v2/test", null, { _, _ -> }, { blocked.error = it }))
        assertEquals(LorletroErrorCode.InferenceCountryNotInAllowlist, blocked.error?.code)
        assertTrue(blocked.error!!.message!!.contains("country=JP"))
        assertTrue(InferenceServer.requests.isEmpty())
        Locale.setDefault(Locale.KOREA)

        // Each forceResponse maps to a code: 404 to HTTP4XX, 503 to HTTP5XX, noSuggestion to
        // Other, timeout to Timeout.
        assertEquals(LorletroErrorCode.InferenceHTTP4XX, request("404").error?.code)
        assertEquals(LorletroErrorCode.InferenceHTTP5XX, request("503").error?.code)
        assertEquals(LorletroErrorCode.InferenceOther, request("noSuggestion").error?.code)
        assertEquals(LorletroErrorCode.InferenceTimeout, request("timeout").error?.code)
        // Four, not five: the refused JP request was never sent.
        assertEquals(4, InferenceServer.requests.size)
    }

    @Test
    fun contextsRoundTripThroughTheirParser() {
        val stages = mapOf("boss" to 3L)
        // Every field is non-null here so that all of them take part in the round trip.
        val full = Contexts(
            "1.2", "1.0.2", mapOf("wrapper" to "unity"), "KR", "android", "Asia/Seoul", "ko", 10L, 1L, "user-9",
            2L, 3L, 40L, 13L, 20L, 5L, 7L, 9L, stages, stages, mapOf("stageType" to "boss"), stages, stages, stages,
            stages, stages, mapOf("stageResult" to "win"), stages, stages, stages, stages, mapOf("banner" to 0.5),
            mapOf("banner" to "USD"), stages, stages, stages, 2L, 11L, 12L, mapOf("gem" to "5"), mapOf("gold" to "9"),
            30L, 14L, mapOf("tier" to "vip"),
        )
        val parser = DefaultConverter.findAdapter(Contexts::class.java)!!.converter
        // Contexts is a data class, so equality compares every constructor field, and each must
        // survive toJSONObject and fromJson.
        assertEquals(full, parser.fromJson(DefaultConverter.toJSONObject(full)))

        // Null fields are left out of the JSON rather than written as null, and parse back as
        // null.
        val sparse = full.copy(currentStartedStages = null, currentLevel = null, externalUserId = null, attributes = null)
        val json = DefaultConverter.toJSONObject(sparse)
        assertFalse(json.has("currentStartedStages"))
        val back = parser.fromJson(json) as Contexts
        assertNull(back.currentStartedStages)
        assertNull(back.currentLevel)
        assertEquals(sparse, back)
    }
}
