/*
 * Runs RequestTransitionShowWebView under Robolectric with a SplashAdController around a WebView.
 * Invoking it must make the WebView visible and take the image out of its parent when an image is
 * given. An exception raised along the way must be logged rather than thrown to the caller.
 */
package com.renlarix.sdk.ad.rendering.splashad

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RequestTransitionShowWebViewTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Starting INVISIBLE means the VISIBLE assertions prove that the transition changed it.
     */
    private val webView = WebView(context).apply { visibility = View.INVISIBLE }

    @Test fun showsTheWebViewAndDetachesTheImage() {
        val image = ImageView(context)
        // The image is given a parent so that its removal can be seen through image.parent.
        FrameLayout(context).addView(image)
        RequestTransitionShowWebView(image, SplashAdController(webView))()
        assertEquals(View.VISIBLE, webView.visibility)
        assertNull(image.parent)
    }

    @Test fun withNoImageOnlyShowsTheWebView() {
        // A null image is accepted, and only the WebView part runs.
        RequestTransitionShowWebView(null, SplashAdController(webView))()
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test fun aThrowingStepIsLoggedNotThrown() {
        val image = ImageView(context)
        object : FrameLayout(context) {
            // Makes the image-removal step fail with a known exception type.
            override fun removeView(view: View) = throw IllegalStateException()
        }.addView(image)
        RequestTransitionShowWebView(image, SplashAdController(webView))()
        // The invoke above returned normally, and ShadowLog shows that the exception reached the
        // log instead.
        assertTrue(ShadowLog.getLogs().any { it.throwable is IllegalStateException })
    }
}
