/*
 * Launches the app's launcher activity under Robolectric against a local NewsServer and checks
 * both ways the splash can end. Each test first points SplashActivity at the server through a
 * system property. It then polls with waitFor: the first test until the next activity starts,
 * checking its extras and the data manager's contents, and the second, with the server stopped,
 * until the retry view shows.
 */
package com.tallevel.noticiasplay.splash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig

@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = Application::class)
class SplashActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test gets its own started server, which
     * tearDown hands to TestApp.stop.
     */
    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    /** The launcher activity of the manifest, created as Android would. */
    private fun launch(): Activity {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The intent comes from the package manager, so the next assertion fails if the manifest's
        // launcher is not SplashActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    @Test
    fun fillsTheDatabaseAndOpensMain() {
        // Set before launch() because the activity's setup runs inside it.
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        val splash = launch()
        // Polled because the next activity may start after launch() returns; a null result fails
        // the assertNotNull below.
        val next: Intent? = waitFor { shadowOf(splash).peekNextStartedActivity() }

        assertNotNull(next)
        assertEquals("com.tallevel.noticiasplay.activities.MainActivity", next!!.component!!.className)
        assertTrue(next.getBooleanExtra("keySplash", false))
        // A missing extra reads as 0 and fails; 10 is the cover section id, matching the
        // ID_PORTADA_TR check below.
        assertEquals(1, next.getIntExtra("keyOpenModule", 0))
        assertEquals(10, next.getIntExtra("currPortada", 0))
        assertTrue(splash.isFinishing)

        val dm = Utils.getDataManager(splash)
        assertEquals("10", dm.getConfig(Config.ID_PORTADA_TR))
        assertEquals(server.baseUrl + "ws/articulos/", dm.getConfig(Config.URL_WS_ARTICULOS))
        assertTrue(dm.getConfig(Config.TSTAMP_INIT).isNotEmpty())
        assertEquals(7, dm.getSecciones().size)
        assertEquals(listOf("Tiempo real", "Más secciones"), dm.getListCategoriaSeccion(1).map { it.nombre })
        assertEquals(4, dm.menuDerecho.size)
        assertEquals(9, dm.tutorial.size)
        assertEquals(2, dm.redesSociales.size)
        // The main cover's feed: the articles of section 10.
        assertEquals(setOf(1001, 1002, 1003, 1005, 1009), dm.getArticulos(10).map { it.id }.toSet())
        // Both !! turn a missing section or checksum into a failure before emptiness is checked.
        assertTrue(dm.getSeccion(10)!!.checksumIndividual!!.isNotEmpty())
    }

    @Test
    fun reportsTheErrorWhenTheServerIsDown() {
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        server.stop()
        val splash = launch()
        // takeIf yields the view only once it is VISIBLE, so waitFor keeps polling until the error
        // path reveals it.
        val retry = waitFor { splash.findViewById<View>(R.id.splash_retry).takeIf { it.visibility == View.VISIBLE } }

        assertNotNull(retry)
        assertEquals(splash.getString(R.string.splash_error), splash.findViewById<TextView>(R.id.splash_message).text.toString())
        // On failure the user stays on the splash: it is not finishing and has started nothing.
        assertFalse(splash.isFinishing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
    }
}
