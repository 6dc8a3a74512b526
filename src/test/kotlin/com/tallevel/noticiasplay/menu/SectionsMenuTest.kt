package com.tallevel.noticiasplay.menu

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.menu.domain.LeftMenu
import com.tallevel.noticiasplay.objects.SeccionLite
import com.tallevel.noticiasplay.portadas.ui.PortadaPagerFragment
import com.tallevel.noticiasplay.stubserver.NewsServer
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
    fun tearDown() = TestApp.stop(server)

    @Test
    fun listsTheModulesCategoriesAndATapOpensTheSectionsCover() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, TestApp.launch(server)).setup()
        val main = controller.get()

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
