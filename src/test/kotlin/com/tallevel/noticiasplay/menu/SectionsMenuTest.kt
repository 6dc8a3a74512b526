package com.tallevel.noticiasplay.menu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The sections menu in the running app: the splash fills the database from the server stand-in,
 * MainActivity opens, the sections button shows MenuFragment with the module's categories from the
 * database, and a tap on a section asks MainActivity to open that section's cover.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class SectionsMenuTest {

    @get:Rule
    val compose = createEmptyComposeRule()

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

    @Test
    fun listsTheModulesCategoriesAndATapOpensTheSectionsCover() {
        System.setProperty(SplashActivity.SERVER_PROPERTY, server.baseUrl)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The first-run tutorial overlay would hold every click.
        Prefs.setTutorial(app, false)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash: Activity = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val toMain = waitFor { shadowOf(splash).nextStartedActivity }!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, toMain).setup()
        val main = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        main.findViewById<android.view.View>(R.id.btnSecciones).performClick()
        assertNotNull(waitFor { main.supportFragmentManager.findFragmentByTag("MenuFragment") })

        // Module 1's categories, as the database holds them after the splash
        val categories = Utils.getDataManager(main).getListCategoriaSeccionLite(1, -1)
        assertEquals(listOf("Tiempo real", "Más secciones"), categories.map { it.nombre })
        compose.waitUntilAtLeastOneExists(hasText("TIEMPO REAL"), 10_000)
        compose.onNodeWithText("MÁS SECCIONES").assertExists()

        // A header opens its sections; a section tap asks MainActivity for that section
        compose.onNodeWithText("TIEMPO REAL").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Local"), 5_000)
        compose.onNodeWithText("Local").performClick()
        val open: Intent = waitFor { shadowOf(main).nextStartedActivity }!!
        assertEquals(MainActivity.Companion.Intents.ACTION_OPEN_SECTION, open.action)
        @Suppress("DEPRECATION")
        val seccion = open.getSerializableExtra(MainActivity.Companion.Intents.EXTRA_DATA) as SeccionLite
        assertEquals(11, seccion.id)

        // MainActivity (singleTop) receives it and shows that section's cover
        controller.newIntent(open)
        assertNotNull(waitFor { main.supportFragmentManager.findFragmentById(R.id.main_frame) as? PortadaPagerFragment })
        assertEquals(11, LeftMenu.selectedSectionId)
    }
}
