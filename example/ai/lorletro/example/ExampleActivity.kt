package ai.lorletro.example

import ai.lorletro.Lorletro
import ai.lorletro.common.LorletroContext
import ai.lorletro.common.LorletroError
import ai.lorletro.common.LorletroInference
import ai.lorletro.common.LorletroParameter
import ai.lorletro.common.LorletroUser
import android.app.Activity
import android.util.Log

/**
 * The example's one screen: when it starts it sets a user id and a context attribute, tracks a
 * custom event, and asks whether to show an interstitial ad, logging which callback answered.
 */
class ExampleActivity : Activity() {
    override fun onStart() {
        super.onStart()
        Lorletro.setUser(LorletroUser.ID, "example-user")
        Lorletro.setContext(LorletroContext.LEVEL, 3)
        Lorletro.trackEvent("example.screenShown", mapOf("screen" to "home", "visits" to 1))
        Lorletro.requestInference(
            LorletroInference.SHOW_INTERSTITIAL_AD(
                mapOf(LorletroParameter.FORCE_RESPONSE to "showAd", LorletroParameter.AD_PLACEMENT_ID to "home"),
                { Log.i(TAG, "decision: showAd") },
                { Log.i(TAG, "decision: skipAd") },
                { Log.i(TAG, "decision: defaultAdPolicy") },
                { error: LorletroError -> Log.i(TAG, "decision failed: ${error.message}") },
            ),
        )
    }

    companion object {
        const val TAG = "Example"
    }
}
