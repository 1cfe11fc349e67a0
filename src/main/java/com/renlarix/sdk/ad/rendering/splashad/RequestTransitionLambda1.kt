package com.renlarix.sdk.ad.rendering.splashad

/**
 * Transition callback that does nothing when invoked.
 */
internal object RequestTransitionLambda1 : () -> Unit {
    override operator fun invoke() {}
}
