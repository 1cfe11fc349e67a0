package ai.lorletro.example

import ai.lorletro.Lorletro
import ai.lorletro.LorletroLogLevel
import ai.lorletro.LorletroOption
import android.app.Application
import event.EventModuleConfig

/**
 * The example host app: it initializes the SDK when it is created. The event endpoint comes from
 * the system property `example.events` (the event server stand-in on this machine by default); the
 * inference server's URL comes from the SDK's own setting, the system property
 * `lorletro.inference.url`.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val option = LorletroOption(
            name = "example",
            token = "example-token",
            isSdkEnabled = true,
            logLevel = LorletroLogLevel.INFO,
            sessionTimeoutMillis = 5 * 60 * 1000L,
            allowEveryCountryEnabled = true,
            countryAllowlist = null,
            sdkAttributes = mapOf("host" to "example"),
            sdkWrapperOption = null,
            eventModuleConfig = EventModuleConfig(
                appKey = "example",
                endpoint = System.getProperty("example.events", "http://127.0.0.1:8080/events"),
                clientVersion = "1.0",
                autoStartTrackingEnabled = true,
                eventCountLimit = 100,
                eventSizeLimit = 1024,
                sendIntervalMillis = 0,
            ),
            lifecycleModuleConfig = null,
        )
        Lorletro.initializeSDK(this, option)
    }
}
