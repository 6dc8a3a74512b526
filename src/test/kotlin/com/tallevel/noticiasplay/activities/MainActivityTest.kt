package com.tallevel.noticiasplay.activities

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shell from the start: splash to MainActivity, module bar, back by level, right menu. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = NewsServer().start()

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(SplashActivity.SERVER_PROPERTY)
        Utils::class.java.getDeclaredField("dataManager").apply { isAccessible = true }.set(null, null)
    }

    private fun <T> waitFor(f: () -> T?): T? {
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            f()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** The start as Android runs it: the launcher (splash) fills the database and opens MainActivity. */
    private fun start(): MainActivity {
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The first-run tutorial overlay would hold every click.
        Prefs.setTutorial(app, false)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivity }!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also {
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Id of the cover shown in main_frame, or null when main_frame holds no cover. */
    private fun cover(main: MainActivity): Int? =
        (main.supportFragmentManager.findFragmentById(R.id.main_frame) as? PortadaFragment)
            ?.arguments?.getInt(PortadaFragment.KEY_ID_PORTADA)

    @Test
    fun startShowsTheMainCoverOfModuleOne() {
        val main = start()
        assertEquals(MainActivity.MODULE_TR, main.currentModule)
        assertEquals(10, cover(main))
    }

    @Test
    fun moduleButtonSwitchesTheCoverAndBackReturnsHome() {
        val main = start()
        main.findViewById<View>(R.id.btnVideos).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODULE_PLAY, main.currentModule)
        assertEquals(20, cover(main))

        main.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODULE_TR, main.currentModule)
        assertEquals(10, cover(main))
    }

    @Test
    fun rightMenuItemOpensItsTarget() {
        val main = start()
        val rv = main.findViewById<RecyclerView>(R.id.rv_right_menu)
        val item = waitFor {
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull {
                it.findViewById<TextView>(R.id.tvTituloItemRightMenu).text == "Ajustes"
            }
        }
        assertNotNull(item)
        item!!.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("com.tallevel.noticiasplay.activities.SettingsActivity", opened.component!!.className)
    }
}
