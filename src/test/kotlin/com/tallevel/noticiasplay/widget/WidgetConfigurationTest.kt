/*
 * Configures and draws the news widget under Robolectric against a local NewsServer, after
 * TestApp.loadData has run for each test. placeWidget registers the provider and a bound widget id
 * with the shadow AppWidgetManager, opens WidgetConfigurationActivity with the configure intent
 * and clicks the row whose item equals the given name. shownTexts collects every text of the view
 * Robolectric keeps for that widget id, list rows included. The tests check the activity result,
 * the Room row, the Glance state and the drawn texts, the second after one run of
 * DownloadNewsWorker.
 */
package com.tallevel.noticiasplay.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.database.RoomDB
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.domain.WidgetState
import com.tallevel.noticiasplay.widget.domain.WidgetStateDefinition
import com.tallevel.noticiasplay.widget.ui.NewsWidgetReceiver
import com.tallevel.noticiasplay.widget.ui.WidgetConfigurationActivity
import com.tallevel.noticiasplay.workers.DownloadNewsWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A widget placed on the home screen is configured for a section: the choice is kept and the widget shows it;
 * the background download fills it.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetConfigurationTest {

    /**
     * JUnit creates an instance per test, so each test has its own server, used by setUp's
     * loadData and by the worker run.
     */
    private val server = NewsServer().start()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        TestApp.loadData(server)
    }

    @After
    fun tearDown() = TestApp.stop(server)

    /** Places a widget on the home screen and picks name in its configuration screen, as the launcher's configure step. */
    private fun placeWidget(widgetId: Int, name: String): WidgetConfigurationActivity {
        // Only the provider component is set; it ties the bound widget id to NewsWidgetReceiver.
        val info = AppWidgetProviderInfo().apply { provider = ComponentName(ctx, NewsWidgetReceiver::class.java) }
        shadowOf(AppWidgetManager.getInstance(ctx)).apply {
            addInstalledProvider(info)
            addBoundWidget(widgetId, info)
            // A home screen applies each update inside its host view; Robolectric's reapply has no host, which lists need.
            setAlwaysRecreateViewsDuringUpdate(true)
        }

        // The same action and extra a launcher sends; the activity returns this widget id in its
        // result, which the first test checks.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(ctx, WidgetConfigurationActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val activity = Robolectric.buildActivity(WidgetConfigurationActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listWidgetConfig)
        // waitFor polls until the adapter exists and has rows, since the list may fill after setup
        // returns.
        assertNotNull(waitFor { list.adapter?.takeIf { it.count > 0 } })
        // first throws NoSuchElementException if no row equals name, failing the test here.
        val pos = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        // performItemClick calls the list's item click listener with a freshly built row view, as
        // a tap on that row would.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        // takeIf turns false into null, so waitFor keeps polling until the activity finishes.
        assertNotNull(waitFor { activity.isFinishing.takeIf { it } })
        return activity
    }

    /** The texts of the widget as the home screen shows it: its RemoteViews applied, its list's rows included. */
    private fun shownTexts(widgetId: Int): List<String> {
        // Walks the tree depth first: a TextView gives its text, an AdapterView builds and walks
        // each adapter row, and other groups recurse into their children. AdapterView must come
        // before ViewGroup, since an AdapterView is also a ViewGroup whose rows may not yet be its
        // children.
        fun texts(v: View): List<String> = when (v) {
            is TextView -> listOf(v.text.toString())
            is AdapterView<*> -> (0 until (v.adapter?.count ?: 0)).flatMap { texts(v.adapter.getView(it, null, v)) }
            is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // A widget id with no view gives an empty list, so waitFor keeps polling instead of
        // throwing.
        return shadowOf(AppWidgetManager.getInstance(ctx)).getViewFor(widgetId)?.let { texts(it) } ?: emptyList()
    }

    @Test
    fun pickingASectionStoresItAndFillsTheWidget() {
        val widgetId = 7
        // The main cover's section, whose feed the start loaded.
        val dm = Utils.getDataManager(ctx)
        // toInt() and !! fail here if the config value is not a number or names no stored section.
        val section = dm.getSeccion(dm.getConfig(Config.ID_PORTADA_TR).toInt())!!
        val activity = placeWidget(widgetId, section.nombre!!)

        // A launcher keeps a newly configured widget only on RESULT_OK with its id in the result
        // intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(widgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1))

        // single() also fails on a duplicate row for the same widget id.
        val row = RoomDB.getDatabase(ctx).sectionWidgetDao().getSectionWidgetFromWidgetId(widgetId).single()
        assertEquals(section.id, row.sectionId)
        assertEquals(section.nombre, row.nombre)

        // runBlocking because getAppWidgetState suspends; the GlanceId is resolved from the same
        // numeric widget id.
        val state: WidgetState = runBlocking {
            getAppWidgetState(ctx, WidgetStateDefinition, GlanceAppWidgetManager(ctx).getGlanceIdBy(widgetId))
        }
        assertEquals(section.nombre, state.nombre)
        // loading and error both false show the update finished and succeeded before the state was
        // read.
        assertFalse(state.loading)
        assertFalse(state.error)
        assertTrue(state.articles.isNotEmpty())
        // The widget holds the same articles, in the same order, as the data manager's widget
        // query for this section.
        assertEquals(dm.getArtsSeccionWidget(section.id).map { it.id }, state.articles.map { it.id })
        // The widget as drawn: its section's name and its articles' titles.
        assertNotNull(waitFor { shownTexts(widgetId).takeIf { it.containsAll(listOf(section.nombre) + state.articles.map { a -> a.name }) } })
    }

    @Test
    fun aSectionsWidgetShowsItsTitlesAfterTheBackgroundDownload() {
        // Widget 8 is configured by name, unlike the first test, which takes its section from the
        // config.
        placeWidget(8, "Deportes")
        // doWork is called directly, so the download runs once, synchronously on the test thread.
        TestListenableWorkerBuilder<DownloadNewsWorker>(ctx).build().doWork()
        // containsAll ignores order and other texts, so the section name and any further rows do
        // not affect the check.
        val deportes = listOf("Maratón de la ciudad abre sus inscripciones", "El equipo local gana el clásico en el último minuto")
        assertNotNull(waitFor { shownTexts(8).takeIf { it.containsAll(deportes) } })
    }
}
