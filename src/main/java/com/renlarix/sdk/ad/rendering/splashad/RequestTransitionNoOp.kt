/*
 * Stateless singleton callback whose invocation does nothing at all.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object RequestTransitionNoOp : () -> Unit {
    override operator fun invoke() {}
}
