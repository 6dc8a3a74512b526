package com.tallevel.noticiasplay.printed_edition

import android.content.Intent
import android.view.View
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.ImpresaActivity
import com.tallevel.noticiasplay.activities.MainActivity
import com.tallevel.noticiasplay.fragments.EdicionImpresaFragment
import com.tallevel.noticiasplay.fragments.ImpresaDetallePagerFragment
import com.tallevel.noticiasplay.fragments.ImpresaSeccionFragment
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The printed edition in the running app: the bottom bar opens it on the server stand-in's issue of
 * the day (2025-03-14, sections "Primera plana" and "Ciudad"), a section's page opens its articles
 * in ImpresaActivity, and a previous edition (2025-03-13) opens its own issue.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class PrintedEditionTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    /** Starts the app and taps "Edición impresa" in the bottom bar; waits for the issue's header. */
    private fun openPrintedEdition(): MainActivity {
        val main = TestApp.startMain(server)

        main.findViewById<View>(R.id.btnEdicionImpresa).performClick()
        assertNotNull(waitFor { main.supportFragmentManager.findFragmentByTag("ImpresaFragment") as? EdicionImpresaFragment })
        compose.waitUntilAtLeastOneExists(hasText("Marzo"), 15_000)
        return main
    }

    @Test
    fun opensOnTheServersIssueOfTheDay() {
        val main = openPrintedEdition()
        compose.onNodeWithText("14").assertExists()
        compose.onNodeWithText("2025").assertExists()
        compose.onNodeWithText("Anteriores").assertExists()
        assertTrue(EdicionImpresaFragment.isToday())

        // The issue is stored in the printed edition's database, and the sections menu reads it
        val dm = Utils.getDataManager(main)
        assertEquals("2025-03-14", dm.getConfig(Config.VAL_EI_FECHA_EDICION))
        val menu = dm.getListCategoriaSeccionEI("2025-03-14", true).flatMap { it.lstSeccionesLite.orEmpty() }
        assertEquals(listOf("Primera plana", "Ciudad"), menu.map { it.name })
        assertEquals(2, dm.getSeccionEI("2", true).paginas.size)
    }

    @Test
    fun choosingAPageShowsItsArticles() {
        val main = openPrintedEdition()
        val ciudad = Utils.getDataManager(main).getSeccionEI("2", true)

        // Second cover of the strip: the "Ciudad" section's page thumbnails (pages 2 and 3)
        compose.onNodeWithTag("printed_cover_1").performClick()
        assertNotNull(waitFor { main.supportFragmentManager.findFragmentByTag(ImpresaSeccionFragment.TAG) })
        compose.waitUntilAtLeastOneExists(hasText("3"), 10_000)
        compose.onNodeWithText("3").performClick()

        // Page 3 opens in ImpresaActivity with its article
        val open: Intent = waitFor { shadowOf(main).nextStartedActivity }!!
        assertEquals(ImpresaActivity::class.java.name, open.component?.className)
        val impresa = Robolectric.buildActivity(ImpresaActivity::class.java, open).setup().get()
        assertNotNull(waitFor { impresa.supportFragmentManager.findFragmentByTag(ImpresaDetallePagerFragment.TAG) })
        val articulo = ciudad.paginas[1].articulos!![0]
        compose.waitUntilAtLeastOneExists(hasText(articulo.titulo), 10_000)
        // Its text in plain paragraphs, without the server's markup
        compose.onNodeWithText(articulo.texto!!.substringAfter("<p>").substringBefore("</p>")).assertExists()
    }

    @Test
    fun aPreviousEditionOpensItsOwnIssue() {
        val main = openPrintedEdition()

        compose.onNodeWithText("Anteriores").performClick()
        compose.waitUntilAtLeastOneExists(hasText("2025-03-13"), 5_000)
        compose.onNodeWithText("2025-03-13").performClick()

        // The header now offers the way back to today and shows the 13th
        compose.waitUntilAtLeastOneExists(hasText("Hoy"), 15_000)
        compose.onNodeWithText("13").assertExists()
        assertFalse(EdicionImpresaFragment.isToday())
        val dm = Utils.getDataManager(main)
        assertEquals("2025-03-13", dm.getConfig(Config.VAL_EI_FECHA_EDICION))
        assertEquals(1, dm.getSeccionEI("1", false).paginas[0].articulos!!.size)
        // Today's issue stays stored beside it
        assertEquals(2, dm.getSeccionEI("1", true).paginas[0].articulos!!.size)
    }
}
