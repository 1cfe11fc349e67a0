package com.renlarix.sdk

import android.util.Log

/** Logs the faults that the SDK catches instead of throwing. */
object StabilityHelper {
    fun logException(message: String, e: Throwable) {
        Log.e("StabilityHelper", message, e)
    }
}
