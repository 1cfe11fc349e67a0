/*
 * Bundles a named inference request, its optional parameters and its success and failure
 * callbacks. The SHOW_INTERSTITIAL_AD factory fills these for the interstitial ad decision and
 * turns the returned name into a call on one of three Runnables.
 */
package ai.lorletro.common

import ai.lorletro.adapt.adaptConsumer

class LorletroInference(
    internal val name: String,
    internal val parameters: Map<String, Any>?,
    internal val onSuccess: (name: String?, result: Map<String, Any?>?) -> Unit,
    internal val onFailure: (LorletroError) -> Unit,
) {
    companion object {
        @JvmStatic
        fun SHOW_INTERSTITIAL_AD(
            parameters: Map<String, Any>? = null,
            onShowAd: Runnable,
            onSkipAd: Runnable,
            onDefaultAdPolicy: Runnable,
            onFailure: Consumer<LorletroError>,
        ): LorletroInference =
            LorletroInference(
                name = "v2/ads/interstitial/decision",
                parameters = parameters,
                onSuccess = { name, _ ->
                    when (name) {
                        "showAd" -> onShowAd.run()
                        "skipAd" -> onSkipAd.run()
                        "defaultAdPolicy" -> onDefaultAdPolicy.run()
                        else -> onFailure.accept(LorletroError.InferenceOther())
                    }
                },
                onFailure = adaptConsumer(onFailure),
            )
    }
}
