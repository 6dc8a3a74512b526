/*
 * Drives MainActivity under Robolectric against a NewsServer. The tests check which module and
 * cover are shown after start, module switches, back, a shortcut, a background download, the
 * tutorial and the right menu. Most tests go through TestApp, whose splash fills the database from
 * the server. They then build MainActivity from the intent the splash starts, or from one built by
 * hand. Fragment changes and clicks are settled by idling the main looper or polling with waitFor
 * before asserting.
 */
package com.tallevel.noticiasplay.activities

import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.testing.TestListenableWorkerBuilder
import com.github.amlcurran.showcaseview.ShowcaseView
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.database.SQLiteDatabaseHelper
import com.tallevel.noticiasplay.portadas.ui.PortadaFragment
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.workers.DownloadNewsWorker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shell from the start: splash to MainActivity, module bar, back by level, right menu. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance per test, so each test has its own server; tearDown stops it and
     * clears what TestApp set.
     */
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
        // Fragment transactions commit asynchronously, so the looper must run before the cover is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODULE_PLAY, main.currentModule)
        assertEquals(20, cover(main))

        // Back from another module returns to the home module instead of closing the activity.
        main.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODULE_TR, main.currentModule)
        assertEquals(10, cover(main))
    }

    @Test
    fun thePrintEditionShortcutOpensItOnlyOnce() {
        // Only for the splash's database fill; the intent it returns is replaced by the shortcut
        // intent.
        TestApp.launch(server)
        val shortcut = Intent(TestApp.app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).putExtra("open_ei_shortcut", 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val main = controller.get()
        assertEquals(MainActivity.MODULE_EI, main.currentModule)
        main.findViewById<View>(R.id.btnVideos).performClick()
        // The reader opens an article from the videos and comes back.
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity.MODULE_PLAY, main.currentModule)
    }

    @Test
    fun theCoverShowsWhatTheBackgroundDownloadSaved() {
        val next = TestApp.launch(server)
        // The cover as saved before: its main article under an older title. A download already
        // queued keeps the start from queueing one.
        SQLiteDatabaseHelper(TestApp.app).writableDatabase
            .update("Noticias", ContentValues().apply { put("titulo", "Título anterior") }, "id = ?", arrayOf("1001"))
        DownloadNewsWorker.scheduled = true
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(waitFor { coverShows(main, "Título anterior") })

        // Runs the download directly on this thread, outside WorkManager; the cover must then show
        // the server's title.
        TestListenableWorkerBuilder<DownloadNewsWorker>(main).build().doWork()
        assertNotNull(waitFor { coverShows(main, "Abre el nuevo mercado del centro") })
    }

    /**
     * Boolean? so waitFor keeps polling: takeIf turns false into null. Only attached rows are
     * checked.
     */
    private fun coverShows(main: MainActivity, title: String): Boolean? =
        main.findViewById<RecyclerView>(R.id.recycler_test)?.let { rv ->
            (0 until rv.childCount).any { rv.getChildAt(it).findViewById<TextView>(R.id.txt_item_title)?.text?.toString() == title }
        }?.takeIf { it }

    @Test
    fun theFirstRunTutorialWalksThroughEveryVisibleButtonWithText() {
        val next = TestApp.launch(server)
        // Set after launch because TestApp.startSplash turns the tutorial off.
        Prefs.setTutorial(TestApp.app, true)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Polls until the tutorial's button view exists; its parent is the ShowcaseView read
        // below.
        val nextStep = waitFor { main.findViewById<View>(6849641) }!!
        // ShowcaseView keeps the text it draws in its TextDrawer.
        val drawer = ShowcaseView::class.java.getDeclaredField("textDrawer").apply { isAccessible = true }
            .get(nextStep.parent)
        val text = drawer.javaClass.getDeclaredField("textString").apply { isAccessible = true }
        val steps = mutableListOf<String>()
        // Each click advances the tutorial; indexTutorial becomes -1 after the last step, ending
        // the loop.
        while (main.indexTutorial != -1) {
            steps.add(text.get(drawer).toString())
            nextStep.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(9, steps.size)
        // steps.toString() as the message lists every captured text when one is blank.
        assertTrue(steps.toString(), steps.none { it.isBlank() })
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
        // nextStartedActivity only records the intent; SettingsActivity itself is not created.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals("com.tallevel.noticiasplay.activities.SettingsActivity", opened.component!!.className)
    }
}
