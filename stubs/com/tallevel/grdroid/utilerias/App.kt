/*
 * Stand-in for the maker's grdroid library (not published): ends the app the Android way, by
 * finishing every activity it has started (finishAffinity on each); the process is left to the
 * system.
 */
package com.tallevel.grdroid.utilerias

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

object App {
    private val activities = mutableListOf<WeakReference<Activity>>()

    /** Starts tracking the app's activities, so that KillApp can finish them. */
    @JvmStatic
    fun register(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { track(a) }
            override fun onActivityDestroyed(a: Activity) { activities.removeAll { it.get() == null || it.get() === a } }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        })
    }

    internal fun track(a: Activity) {
        if (activities.none { it.get() === a }) activities.add(WeakReference(a))
    }

    @JvmStatic
    fun KillApp() {
        activities.toList().mapNotNull { it.get() }.forEach { if (!it.isFinishing) it.finishAffinity() }
    }
}
