package co.ab180.core.lifecycle.provider

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicBoolean
import lifecycle.LifecycleRunner
import lifecyclemodel.LifecycleContext
import lifecyclemodel.LifecycleState
import logging.Logger

/**
 * Watches the application's activities and, while enabled, posts the app's states to
 * [LifecycleRunner]: LAUNCHED when the first activity is created, FOREGROUNDED and BACKGROUNDED
 * when the first activity starts or the last one stops, STOPPED when the last one is destroyed.
 * Activities recreated for a configuration change post nothing. The counts are kept while
 * disabled, so enabling again goes on from the right state.
 */
class LifecycleProvider(private val name: String) {
    private val enabled = AtomicBoolean(false)
    private var application: Application? = null
    private var createdCount = 0
    private var startedCount = 0
    /** Set by a launch, so the start that follows it posts no foreground. */
    private var launching = false
    private var changingConfigurations = false

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (createdCount++ == 0 && !changingConfigurations) {
                launching = true
                post(LifecycleState.LAUNCHED)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (startedCount++ != 0) return
            when {
                changingConfigurations -> changingConfigurations = false
                launching -> launching = false
                else -> post(LifecycleState.FOREGROUNDED)
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            if (--startedCount != 0) return
            if (activity.isChangingConfigurations) {
                changingConfigurations = true
            } else {
                post(LifecycleState.BACKGROUNDED)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            if (--createdCount == 0 && !changingConfigurations) post(LifecycleState.STOPPED)
        }
    }

    /**
     * Starts watching [application]'s activities; states are posted only when [enabled].
     */
    fun init(application: Application, enabled: Boolean) {
        setEnabled(application, enabled)
    }

    /**
     * Turns posting on or off, watching [application] first if it is not watched yet.
     */
    fun setEnabled(application: Application, enabled: Boolean) {
        if (this.application == null) {
            application.registerActivityLifecycleCallbacks(callbacks)
            this.application = application
        }
        this.enabled.set(enabled)
    }

    private fun post(state: LifecycleState) {
        if (!enabled.get()) return
        Logger.debug("LifecycleProvider($name) posts state={${state.name}}")
        LifecycleRunner.post(LifecycleContext(state, System.currentTimeMillis()))
    }
}
