/*
 * Opens SettingsActivity, taps its rows by their text, and checks what each choice leaves behind:
 * stored preferences, the scheduled widget work, the favourites, the cache files or the activity
 * started. CountingWebStorage shadows WebStorage so each web content purge only raises a shared
 * counter, which setUp resets before each test. WorkManager is set up with a synchronous executor
 * before each test, so the work a setting schedules is already recorded when the tap returns.
 * tearDown forgets the data manager, so each test starts with a fresh one.
 */
package com.tallevel.noticiasplay.settings

import android.app.Application
import android.webkit.WebStorage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration as WorkConfiguration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.activities.PublicidadActivity
import com.tallevel.noticiasplay.activities.SettingsActivity
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.objects.HubInfo
import com.tallevel.noticiasplay.preferences.GPreferences
import com.tallevel.noticiasplay.utilities.Config as AppConfig
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebStorage

/** Counts the purges of the WebView's web storage. */
@Implements(WebStorage::class)
class CountingWebStorage : ShadowWebStorage() {
    @Implementation
    fun deleteAllData() {
        // Only counts; the web storage itself is not touched.
        purges++
    }

    companion object {
        /**
         * Kept in the companion, so it outlives the shadow instances and must be reset before each
         * test.
         */
        var purges = 0
    }
}

/** Each setting of SettingsActivity changes what the app then does. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [CountingWebStorage::class])
class SettingsTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        // The SynchronousExecutor runs WorkManager's work on the calling thread, so a reschedule
        // shows up as soon as the tap returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, WorkConfiguration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        CountingWebStorage.purges = 0
    }

    @After
    fun tearDown() = TestApp.forgetDataManager()

    private fun open(): SettingsActivity {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        compose.waitUntilAtLeastOneExists(hasText("Configuración"), 10_000)
        return activity
    }

    private fun tap(text: String) {
        // Through the click action, so rows below the fold and in dialogs are reached too
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }

    @Test
    fun wifiOnlyModeStopsDownloadsOnMobileData() {
        // The mode is 0 before any choice; choosing Solo Wi-Fi must store 1.
        assertEquals(0, GPreferences.getUpdateData(app))
        open()
        tap("Actualización de datos en segundo plano")
        tap("Solo Wi-Fi")
        tap("ACEPTAR")
        assertEquals("Solo Wi-Fi", Prefs.getSettingUpdateMode(app))
        assertEquals(1, GPreferences.getUpdateData(app))
        compose.onNodeWithText("Solo Wi-Fi").assertExists()
    }

    @Test
    fun widgetIntervalReschedulesTheWidgetWorker() {
        open()
        tap("Actualización de widgets")
        tap("3 horas")
        tap("ACEPTAR")
        // 3 hours is 10,800,000 ms, stored under widget_update_time.
        assertEquals(Duration.ofHours(3).toMillis(), Prefs.getLong(app, "widget_update_time", 0))
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WidgetContentUpdate").get()
        // Unique work must stay a single entry after the reschedule, and it must repeat every 3
        // hours.
        assertEquals(1, work.size)
        assertEquals(Duration.ofHours(3).toMillis(), work[0].periodicityInfo!!.repeatIntervalMillis)
    }

    @Test
    fun menuStyleChoosesTheRightDrawerOrTheFullMenu() {
        Utils.getDataManager(app).saveConfig(AppConfig.MENU_URL, "http://127.0.0.1/menu.json", true)
        open()
        tap("Menú a la derecha")
        // Each default is the opposite of the expected value, so the assertion passes only if the
        // tap wrote the preference.
        assertFalse(Prefs.getBoolean(app, "new_menu_enabled", true))
        tap("Menú completo")
        assertTrue(Prefs.getBoolean(app, "new_menu_enabled", false))
    }

    @Test
    fun emptyFavouritesRemovesEverySavedArticle() {
        val dm = Utils.getDataManager(app)
        dm.addToFavoritos(app, Articulo().apply { id = 11; idProducto = 1; titulo = "Guardada"; hubInfo = HubInfo() })
        // The article is stored first, so emptying has one favourite to remove.
        assertEquals(1, dm.favoritos.size)
        open()
        tap("Vaciar favoritos")
        tap("Sí")
        assertEquals(0, dm.favoritos.size)
    }

    @Test
    fun purgeWebContentPurgesTheWebStorageAndKeepsTheTempFiles() {
        val temp = File(app.cacheDir, "keep.tmp").apply { writeText("x") }
        open()
        tap("Depurar contenido web")
        tap("Sí")
        assertEquals(1, CountingWebStorage.purges)
        // Purging web content must leave the cache files alone, and the dialog must close.
        assertTrue(temp.exists())
        compose.onNodeWithText("Sí").assertDoesNotExist()
    }

    @Test
    fun deleteTemporaryFilesDeletesThem() {
        val temp = File(app.cacheDir, "gone.tmp").apply { writeText("x") }
        open()
        tap("Eliminar archivos temporales")
        tap("Sí")
        assertFalse(temp.exists())
        // Deleting temporary files must not purge the web storage: the two actions stay apart.
        assertEquals(0, CountingWebStorage.purges)
    }

    @Test
    fun adsEntryShowsOnlyWhenTheConfigAsksForIt() {
        open()
        // CONFIGURA_PUBLICIDAD is not stored here, so the ads row must be absent.
        compose.onNodeWithText("Elige qué publicidad ver").assertDoesNotExist()
    }

    @Test
    fun adsEntryOpensTheAdsConfigurationForTheReader() {
        // With the value "1", the row shows and leads to PublicidadActivity.
        Utils.getDataManager(app).saveConfig(AppConfig.CONFIGURA_PUBLICIDAD, "1", true)
        val activity = open()
        tap("Elige qué publicidad ver")
        assertEquals(PublicidadActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun shakeToListenIsStored() {
        open()
        // onNode requires exactly one match, so the shake switch has to be the screen's only
        // toggleable node.
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertTrue(Prefs.getAudioShake(app))
    }
}
