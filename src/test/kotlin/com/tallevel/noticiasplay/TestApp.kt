package com.tallevel.noticiasplay

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start-up that the app tests share: the server stand-in, the launcher, the main looper. */
object TestApp {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper until f gives a value, null after ms. */
    fun <T> waitFor(ms: Long = 15000, f: () -> T?): T? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Advances the clock by a frame, so screens that keep animating still let it return.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            f()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun pointAt(server: NewsServer) {
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        // The app enqueues its workers when an activity starts; Robolectric runs no startup provider.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    /** What the splash loads from server (config, sections, menus) into the database. */
    fun loadData(server: NewsServer) {
        pointAt(server)
        assertTrue(SplashActivity.loadAppData(app))
    }

    /**
     * The start as Android runs it, up to the launcher's hand-over: the splash fills the database
     * from server and returns the intent of the screen it opens.
     */
    fun launch(server: NewsServer): Intent {
        val splash = startSplash(server)
        return waitFor { shadowOf(splash).nextStartedActivity }!!
    }

    /** The manifest's launcher activity, created as Android would, pointed at server. */
    fun startSplash(server: NewsServer): SplashActivity {
        pointAt(server)
        // The first-run tutorial overlay would hold every click.
        Prefs.setTutorial(app, false)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
    }

    /** The launcher, then the MainActivity it opens. */
    fun startMain(server: NewsServer): MainActivity {
        val next = launch(server)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Stops the server and forgets the app's data manager. */
    fun stop(server: NewsServer) {
        server.stop()
        System.clearProperty(SplashActivity.SERVER_PROPERTY)
        forgetDataManager()
    }

    /** The app keeps one DataBaseManager for the process; each test has its own database. */
    fun forgetDataManager() {
        Utils::class.java.getDeclaredField("dataManager").apply { isAccessible = true }.set(null, null)
    }
}
