package platform

import android.content.Context

/**
 * What the SDK reads about the app from its context.
 */
class AppContextProvider(context: Context) {
    private val context: Context = context.applicationContext ?: context

    /**
     * The time in milliseconds at which the app's package was first installed.
     */
    val firstInstallTime: Long
        get() = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
