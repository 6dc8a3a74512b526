package com.tallevel.noticiasplay.activities

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.stubserver.NewsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shell from the start: splash to MainActivity, module bar, back by level, right menu. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    /** The start as Android runs it: the launcher (splash) fills the database and opens MainActivity. */
    private fun start(): MainActivity = TestApp.startMain(server)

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
