/*
 * Builds a registry over one preference store and drives the session module the way its callers
 * do. Attribute writes go to the attribute store first, and only writes it accepts are passed on
 * to the InferenceEventListener, a composite of handlers that update SessionState. The tests read
 * the results back from SessionState, DataStore, TimingMetrics and SessionStore, which share the
 * same prefs. DataStore keeps context attributes in a "context" section and user attributes in a
 * "user" section, and clear leaves a section null. Recorded events and session starts go straight
 * to the listener, and timing calls go to TimingMetrics.
 */
package ai.lorletro.event

import ai.lorletro.core.handlers.AdImpressionHandler
import ai.lorletro.core.handlers.CurrencyHandler
import ai.lorletro.core.handlers.EventRecorderImpl
import ai.lorletro.core.handlers.LevelHandler
import ai.lorletro.core.handlers.PurchaseHandler
import ai.lorletro.core.handlers.StageHandler
import ai.lorletro.core.handlers.StageTracker
import ai.lorletro.core.session.preference.LorletroPreferenceStore
import ai.lorletro.session.AggregatingAttributeStore
import ai.lorletro.session.DataStore
import ai.lorletro.session.SessionState
import ai.lorletro.session.SessionStoreImpl
import ai.lorletro.session.SessionStatsImpl
import ai.lorletro.session.SessionStore
import di.Binding
import di.ContainerBuilder
import di.Containers
import di.Registry
import model.TrackedEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The service module's state, bound as ServiceModule binds it. */
@RunWith(RobolectricTestRunner::class)
class SessionStateTest {
    /**
     * One store backs every binding, so statistics, timing totals and attribute sections all read
     * and write the same preferences.
     */
    private val prefs = LorletroPreferenceStore(RuntimeEnvironment.getApplication(), "test")
    private val registry: Registry = Containers.create {
        it.include(
            ContainerBuilder.build {
                bindings.add(Binding(DataStore::class.java) { AggregatingAttributeStore(prefs) })
                bindings.add(Binding(SessionState::class.java) { SessionStatsImpl(prefs) })
                bindings.add(Binding(SessionStore::class.java) { SessionStoreImpl(prefs) })
                bindings.add(Binding(AttributeListener::class.java) { ContextAttributeProvider() })
                bindings.add(Binding(LogSink::class.java) { UserIdentity() })
                bindings.add(Binding(TimingMetrics::class.java) { TimingMetricsImpl() })
                bindings.add(
                    Binding(InferenceEventListener::class.java) {
                        CompositeInferenceListener(
                            listOf(
                                EventRecorderImpl(), LevelHandler(), StageTracker(), StageHandler(),
                                PurchaseHandler(), AdImpressionHandler(), CurrencyHandler(),
                            ),
                        )
                    },
                )
            },
        )
    }
    private val attributes = registry.get(AttributeListener::class.java)
    private val listener = registry.get(InferenceEventListener::class.java)
    private val state = registry.get(SessionState::class.java)
    private val data = registry.get(DataStore::class.java)

    @After
    fun tearDown() = prefs.close()

    // The pairs of calls PropertyTrackerImpl makes for setContext, clearContext and their forms.
    private fun set(key: String, value: Any) { if (attributes.setAttribute(key, value)) listener.put(key, value) }
    /**
     * The nested key is passed as the tag; as with set, the listener hears nothing when the store
     * refuses the value.
     */
    private fun setNested(key: String, nested: String, value: Any) {
        if (attributes.setNestedAttribute(key, nested, value)) listener.putWithTag(key, nested, value)
    }
    /**
     * The removal is passed on through putString whatever removeNestedAttribute finds.
     */
    private fun removeNested(key: String, nested: String) {
        attributes.removeNestedAttribute(key, nested)
        listener.putString(key, nested)
    }

    @Test
    fun contextAttributesUpdateTheirStatistics() {
        set("level", 7)
        set("level", 4)
        // Values go in as Int; the store keeps them as given, while the statistics hold Long, as
        // the asserts below show.
        setNested("finishStage", "boss", 3)
        setNested("startStage", "boss", 5)
        setNested("hardCurrency", "gem", "10")
        setNested("softCurrency", "gold", "200")
        setNested("attribute", "tier", "vip")
        assertEquals(4L, state.currentLevel)
        // Setting 7 then 4 leaves the current level at the last value and the max at the highest
        // seen.
        assertEquals(7L, state.maxLevel)
        assertEquals(mapOf("boss" to 3L), state.currentFinishedStages)
        assertEquals(mapOf("boss" to 3L), state.maxFinishedStages)
        assertEquals(mapOf("boss" to 5L), state.currentStartedStages)
        assertEquals(mapOf("gem" to "10"), state.currentHardCurrencies)
        assertEquals(mapOf("gold" to "200"), state.currentSoftCurrencies)
        assertEquals(mapOf("tier" to "vip"), attributes.attributes)
        // The raw store returns the Int 3, not the Long the statistics use.
        assertEquals(mapOf("boss" to 3), data.getValue("context", "finishStage"))

        // Removing the only nested key drops the whole finishStage entry and nulls the current
        // stages, while the max stays.
        removeNested("finishStage", "boss")
        removeNested("hardCurrency", "gem")
        assertNull(data.getValue("context", "finishStage"))
        assertNull(state.currentFinishedStages)
        assertEquals(mapOf("boss" to 3L), state.maxFinishedStages)
        assertNull(state.currentHardCurrencies)

        // A top-level removal takes its own pair of calls, one to the store and one to
        // listener.remove.
        attributes.removeAttribute("level")
        listener.remove("level")
        assertNull(data.getValue("context", "level"))
        assertNull(state.currentLevel)
        assertEquals(7L, state.maxLevel)

        // clear empties the context section; reset then nulls every current statistic but keeps
        // maxima such as maxStartedStages.
        attributes.clear()
        listener.reset()
        assertNull(data.getSection("context"))
        assertNull(attributes.attributes)
        assertNull(state.currentStartedStages)
        assertNull(state.currentSoftCurrencies)
        assertEquals(mapOf("boss" to 5L), state.maxStartedStages)
    }

    @Test
    fun userAttributesLiveInTheUserSection() {
        // Writes through LogSink land in the "user" section and leave the context section
        // untouched.
        val user = registry.get(LogSink::class.java)
        user.setAttribute("externalUserID", "u-1")
        user.setNestedAttribute("profile", "age", 30)
        user.setNestedAttribute("profile", "city", "Seoul")
        // The key "externalUserID" is read back through the externalUserId property.
        assertEquals("u-1", user.externalUserId)
        assertEquals(mapOf("age" to 30, "city" to "Seoul"), data.getValue("user", "profile"))
        assertNull(data.getSection("context"))

        user.removeNestedAttribute("profile", "age")
        assertEquals(mapOf("city" to "Seoul"), data.getValue("user", "profile"))
        user.removeAttribute("externalUserID")
        assertNull(user.externalUserId)
        // Removing externalUserID leaves profile as the section's only key.
        assertEquals(setOf("profile"), data.getSection("user")!!.keys)
        user.clear()
        assertNull(data.getSection("user"))
    }

    /**
     * Each event is stamped with at, 1_000 ms unless given.
     */
    private fun event(name: String, vararg attrs: Pair<String, Any>, at: Long = 1_000L) =
        listener.recordEvent(TrackedEvent(name, mapOf(*attrs), null, at))

    /**
     * Snapshot of the statistics the first group of events must leave unchanged.
     */
    private fun statistics() = listOf(
        state.currentLevel, state.maxLevel, state.lastEventAchieveLevelTimestamp, state.currentStartedStages,
        state.lastEventStartedStageTimestamps, state.eventStartedStageCounts, state.currentFinishedStages,
        state.eventFinishedStageCounts, state.currentHardCurrencies, state.currentSoftCurrencies,
        state.eventIapCount, state.lastEventIapTimestamp, state.eventIaaCounts, state.lastEcpmValues,
    )

    @Test
    fun eventsUpdateTheirStatistics() {
        val untouched = statistics()
        // Unlike the second group, each of these misses a field: stage instead of level, no
        // stageType, no creditCurrent, inAppPurchased false, no adType, and the test expects none
        // of them to move the statistics.
        event("lorletro.achieveLevel", "stage" to 3)
        event("lorletro.startStage", "stage" to 3)
        event("lorletro.finishStage", "stage" to 3)
        event("lorletro.spendCredits", "creditClass" to "hard", "creditType" to "gem")
        event("lorletro.ecommerce.order.completed", "inAppPurchased" to false)
        event("lorletro.adImpression", "value" to 1.5)
        assertEquals(untouched, statistics())
        // Yet each event is counted: six recorded, eventCount 6.
        assertEquals(6L, state.eventCount)

        event("lorletro.achieveLevel", "level" to 9, at = 2_000L)
        event("lorletro.startStage", "stageType" to "boss", "stage" to 2, at = 3_000L)
        // Of this event's fields, only stageType and stageResult are kept as
        // lastEventFinishedStageAttributes, and totalFinishedStage becomes
        // currentTotalFinishedStages for boss.
        event("lorletro.finishStage", "stageType" to "boss", "stage" to 2, "stageResult" to "win", "totalFinishedStage" to 12, at = 4_000L)
        // No at, so this event carries 1_000 ms, earlier than the events before it.
        event("lorletro.spendCredits", "creditClass" to "soft", "creditType" to "gold", "creditCurrent" to "150")
        event("lorletro.ecommerce.order.completed", "inAppPurchased" to true, at = 5_000L)
        event("lorletro.adImpression", "adType" to "banner", "value" to 0.25, "currency" to "USD", at = 6_000L)
        // Without a value this impression still counts (eventIaaCounts 2) and moves the timestamp
        // to 7_000, but lastEcpmValues keeps 0.25.
        event("lorletro.adImpression", "adType" to "banner", at = 7_000L)

        // Six earlier events plus seven here give 13.
        assertEquals(13L, state.eventCount)
        assertEquals(7_000L, state.lastEventTimestamp)
        assertEquals(9L, state.currentLevel)
        assertEquals(9L, state.maxLevel)
        assertEquals(2_000L, state.lastEventAchieveLevelTimestamp)
        assertEquals(mapOf("boss" to 2L), state.currentStartedStages)
        assertEquals(mapOf("boss" to 2L), state.maxStartedStages)
        assertEquals(mapOf("stageType" to "boss"), state.lastEventStartedStageAttributes)
        assertEquals(mapOf("boss" to 3_000L), state.lastEventStartedStageTimestamps)
        assertEquals(mapOf("boss" to 1L), state.eventStartedStageCounts)
        assertEquals(mapOf("boss" to 2L), state.currentFinishedStages)
        assertEquals(mapOf("stageType" to "boss", "stageResult" to "win"), state.lastEventFinishedStageAttributes)
        assertEquals(mapOf("boss" to 4_000L), state.inSessionLastEventFinishedStageTimestamps)
        assertEquals(mapOf("boss" to 1L), state.eventFinishedStageCounts)
        assertEquals(mapOf("boss" to 12L), state.currentTotalFinishedStages)
        assertEquals(mapOf("gold" to "150"), state.currentSoftCurrencies)
        assertEquals(1L, state.eventIapCount)
        assertEquals(5_000L, state.inSessionLastEventIapTimestamp)
        assertEquals(mapOf("banner" to 0.25), state.lastEcpmValues)
        assertEquals(mapOf("banner" to "USD"), state.lastEcpmCurrencies)
        assertEquals(mapOf("banner" to 2L), state.eventIaaCounts)
        assertEquals(mapOf("banner" to 7_000L), state.inSessionLastEventIaaTimestamps)

        // A new session clears only the inSession timestamps; the matching lastEvent timestamps
        // keep their values.
        listener.onSessionStart(8_000L)
        assertNull(state.inSessionLastEventStartedStageTimestamps)
        assertNull(state.inSessionLastEventFinishedStageTimestamps)
        assertNull(state.inSessionLastEventIapTimestamp)
        assertNull(state.inSessionLastEventIaaTimestamps)
        assertEquals(5_000L, state.lastEventIapTimestamp)
        assertEquals(mapOf("banner" to 7_000L), state.lastEventIaaTimestamps)
    }

    @Test
    fun sessionTimingFollowsStartBackgroundForegroundAndNewSession() {
        val timing = registry.get(TimingMetrics::class.java)
        // t0 lies 160 s in the past, so the session started at t0 + 100_000 has run about 60 s by
        // the time it is read.
        val t0 = System.currentTimeMillis() - 160_000L
        timing.onSessionStart(t0) // session start
        timing.onBackground(t0 + 10_500) // background: 10 s in the session
        timing.onForeground(t0 + 20_000) // foreground
        timing.onBackground(t0 + 25_999) // background: 5 s more
        // Each interval is cut to whole seconds before summing: 10_500 ms gives 10 and 5_999 ms
        // gives 5, total 15, where summing the milliseconds first would give 16.
        assertEquals(15L, timing.sessionSumSec)
        timing.onSessionStart(t0 + 100_000) // new session, still in the foreground
        assertEquals(t0 + 100_000, timing.lastStart)
        assertEquals(2L, timing.sessionCount)
        // A range rather than 75, since the running time may cross a second boundary before it is
        // read.
        assertTrue(timing.sessionSumSec in 75L..76L) // 15 s before, 60 s running now
        timing.onBackground(t0 + 103_000)
        // Backgrounding at t0 + 103_000 ends the second stretch at 3 s: sum 15 + 3 = 18, average
        // 18 / 2 = 9, max still 15.
        assertEquals(18L, timing.sessionSumSec)
        assertEquals(9L, timing.sessionAvgSec)
        assertEquals(15L, timing.sessionMaxSec)
        val store = registry.get(SessionStore::class.java)
        // SessionStore keeps the current session's 3 s apart from its sum and max, which still
        // read 15.
        assertEquals(15L, store.sessionSumSec)
        assertEquals(15L, store.sessionMaxSec)
        assertEquals(3L, store.currentSessionSumSec)
    }

    @Test
    fun storeRefusesOversizedValuesBadKeysAndTooManyItems() {
        set("name", "ok")
        (1..100).forEach { setNested("finishStage", "s$it", it) }
        val before = data.getSection("context")
        // Cleared so that only the refusals below are counted in the log.
        ShadowLog.clear()

        // Five refusals: a 1_025-character value at top level or nested, a nested key starting
        // with a digit, a 129-character key, and a 101st key under finishStage.
        assertFalse(attributes.setAttribute("name", "x".repeat(1_025)))
        assertFalse(attributes.setNestedAttribute("tags", "a", "x".repeat(1_025)))
        assertFalse(attributes.setNestedAttribute("tags", "2level", 1))
        assertFalse(attributes.setNestedAttribute("tags", "k".repeat(129), 1))
        assertFalse(attributes.setNestedAttribute("finishStage", "s101", 101))

        // Refused writes leave the section exactly as it was.
        assertEquals(before, data.getSection("context"))
        assertEquals(100, data.getInt("context", "finishStage"))
        val failures = ShadowLog.getLogsForTag("Lorletro").map { it.msg }.filter { it.startsWith("Failed to aggregating context") }
        // Each refusal logs one "Failed to aggregating context" line under the Lorletro tag.
        assertEquals(5, failures.size)
        // The limits are inclusive: a 128-character key with a 1_024-character value is accepted.
        assertTrue(attributes.setNestedAttribute("tags", "k".repeat(128), "x".repeat(1_024)))
    }
}
