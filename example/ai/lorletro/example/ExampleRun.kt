package ai.lorletro.example

import android.os.Looper
import java.net.URL
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Runs the example app under Robolectric, the stand-in for a device: the Application is created,
 * the Activity launched, started and resumed, and the main looper run until the answers are in.
 * Then it prints what the event server received and the inference decision. `example/run.sh`
 * starts the servers and runs this.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleRun {
    private val eventsUrl = System.getProperty("example.events", "http://127.0.0.1:8080/events")

    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        var events = JSONArray()
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            events = receivedEvents()
            if (decisions().isNotEmpty() && events.length() >= 2) break
            Thread.sleep(200)
        }
        println("== Events the event server received")
        for (i in 0 until events.length()) {
            val event = events.getJSONObject(i)
            val goal = event.optJSONObject("eventData")?.optJSONObject("goalData")
            println(
                "${event.getString("category")}" +
                    (goal?.let { " name=${it.optString("category")} attributes=${it.optJSONObject("attributes")}" } ?: "") +
                    " externalUserID=${event.optString("externalUserID", "-")}" +
                    (event.optJSONObject("eventData")?.optJSONObject("data")?.let { " data=$it" } ?: ""),
            )
        }
        println("== Inference")
        decisions().forEach { println(it) }
    }

    private fun decisions() = ShadowLog.getLogsForTag(ExampleActivity.TAG).map { it.msg }

    private fun receivedEvents(): JSONArray {
        val events = JSONArray()
        val batches = JSONArray(URL(eventsUrl).readText())
        for (i in 0 until batches.length()) {
            val batch = batches.getJSONObject(i).getJSONArray("events")
            for (j in 0 until batch.length()) events.put(batch.get(j))
        }
        return events
    }
}
