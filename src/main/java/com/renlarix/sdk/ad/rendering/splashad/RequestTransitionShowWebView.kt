/*
 * Callback that, when invoked, shows the controller's web view and then detaches the given image
 * view from its parent; any throwable raised is logged instead of propagated.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renlarix.sdk.StabilityHelper
import com.renlarix.sdk.exception.ExceptionHandlingStrategy

class RequestTransitionShowWebView(
    private val imageView: ImageView?,
    private val controller: SplashAdController
) : () -> Unit {
    override operator fun invoke() {
        val strategy = ExceptionHandlingStrategy.LogAndIgnore
        try {
            // If this throws, removal below is skipped and the image view stays attached.
            controller.webView.visibility = View.VISIBLE
            val imageViewParent = imageView?.parent
            // A null image view or a parent that isn't a ViewGroup skips removal, leaving only the
            // web view shown.
            if (imageViewParent is ViewGroup) {
                imageViewParent.removeView(imageView)
            }
        } catch (e: Throwable) {
            when (strategy) {
                ExceptionHandlingStrategy.LogAndIgnore -> StabilityHelper.logException("[Automatically caught]", e)
                ExceptionHandlingStrategy.Ignore -> {
                }
            }
        }

    }
}
