package com.renlarix.sdk.ad.rendering.splashad

import android.webkit.WebView

/** Holds the splash ad's web view. */
class SplashAdController(val webView: WebView)
