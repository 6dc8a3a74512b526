/*
 * Points MENU_URL at the NewsServer's menu JSON and writes the new-menu introduction flag to the
 * app's DataStore. Both are written before AppMenuActivity is built. The single test waits for the
 * groups to appear and checks that a collapsed group hides its items. It then opens the paywall
 * dialog from the account button, dismisses it, taps an item and inspects the Intent that the menu
 * hands to MainActivity.
 */
package com.tallevel.noticiasplay.menu

import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.tallevel.grdroid.cierre.WebviewCierreDialog
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.appmenu.ui.AppMenuActivity
import com.tallevel.noticiasplay.dataStore
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config as AppConfig
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app menu: its groups come from the server's menu JSON (config Config.MENU_URL), the account
 * button opens the paywall for the anonymous reader, and an item opens its content through
 * MainActivity's Intents.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppMenuTest {

    /**
     * AppMenuActivity is built by Robolectric, not by the rule; the empty rule still reaches its
     * Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit creates a new instance for every test method, so each test gets its own started
     * server.
     */
    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    @Test
    fun showsTheServersGroupsAndATapOnAnItemOpensItsContent() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The saved URL is the server's base URL plus the menu path, so the menu is read from this
        // test's server.
        Utils.getDataManager(app).saveConfig(AppConfig.MENU_URL, server.baseUrl + "menu/menu_android.json", true)
        // The "new menu" sheet was already seen
        runBlocking {
            // runBlocking makes the DataStore write finish before the activity is built.
            app.dataStore.edit { it[booleanPreferencesKey("new_menu_feature_introduction_dialog_shown")] = false }
        }
        val activity = Robolectric.buildActivity(AppMenuActivity::class.java).setup().get()

        // The menu is filled from the server, so the checks start only once "Buscar" has appeared.
        compose.waitUntilAtLeastOneExists(hasText("Buscar"), 10_000)
        compose.onNodeWithText("Secciones").assertExists()
        compose.onNodeWithText("Servicios").assertExists()
        compose.onNodeWithText("Edición impresa").assertExists()
        // "Servicios" comes collapsed
        compose.onNodeWithText("Contacto").assertDoesNotExist()

        // The anonymous reader's account button opens the paywall's access options
        compose.onNodeWithText(app.getString(R.string.iniciar_sesion)).performClick()
        // Lets the click's work run so the dialog is attached before it is looked up by tag.
        compose.waitForIdle()
        // A cast to the nullable type gives null when no fragment has the tag, so assertNotNull
        // reports that case rather than a cast failure.
        val paywall = activity.supportFragmentManager.findFragmentByTag(WebviewCierreDialog.TAG) as WebviewCierreDialog?
        assertNotNull(paywall)
        // Dismissed so that the menu underneath takes the next click.
        paywall!!.dismiss()
        compose.waitForIdle()

        compose.onNodeWithText("Buscar").performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals(MainActivity.Companion.Intents.ACTION_OPEN_CONTENT, started.action)
        // The item carries the target fragment's class name as a string in EXTRA_DATA.
        assertEquals("com.tallevel.noticiasplay.fragments.SearchFragment", started.getStringExtra(MainActivity.Companion.Intents.EXTRA_DATA))
        // After dispatching the Intent the menu activity finishes itself.
        assertTrue(activity.isFinishing)
    }
}
