/*
 * Tests the alert settings in two layers. AlertsViewModel and CustomAlertViewModel are driven by
 * actions and checked through their one-off events. PushActivity's Compose screen is driven
 * through semantics. The screen tests build the activity with Robolectric and find its composition
 * through an empty compose rule. The plain Application set in @Config keeps the manifest's
 * application class from running, and each test clears the shared DataBaseManager afterwards.
 */
package com.tallevel.noticiasplay.alerts

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.activities.PushActivity
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsAction
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsEvent
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsViewModel
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertAction
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertEvent
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertViewModel
import com.tallevel.noticiasplay.stubserver.NewsServer
import java.time.LocalTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The alerts screen (PushActivity, "Alertas") and its custom alerts. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlertsTest {

    /**
     * Launches nothing; it attaches to the Compose content of activities the tests build.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()

    @After
    fun tearDown() = TestApp.forgetDataManager()

    @Test
    fun aWindowWhoseStartIsAfterItsEndIsRefused() {
        val vm = AlertsViewModel()
        // Until 8:00 is set first, so a start of 9:30 after it is refused with TimeIncompatible
        // and fromTime stays MIDNIGHT, while 7:15 is accepted.
        vm.onAction(AlertsAction.ConfirmUntilTime(8, 0))
        vm.onAction(AlertsAction.ConfirmFromTime(9, 30))
        // first() waits for the next event; withTimeout makes a missing one fail after 5 s instead
        // of hanging.
        assertEquals(AlertsEvent.TimeIncompatible, runBlocking { withTimeout(5_000) { vm.events.first() } })
        assertEquals(LocalTime.MIDNIGHT, vm.state.value.fromTime)
        vm.onAction(AlertsAction.ConfirmFromTime(7, 15))
        assertEquals(LocalTime.of(7, 15), vm.state.value.fromTime)
        assertEquals(LocalTime.of(8, 0), vm.state.value.untilTime)
    }

    @Test
    fun aCustomAlertWithNoWordsIsRefused() {
        val vm = CustomAlertViewModel()
        // Apply with no word yields NoWords; once a word is set the same action yields AlertSaved.
        vm.onAction(CustomAlertAction.Apply)
        assertEquals(CustomAlertEvent.NoWords, runBlocking { withTimeout(5_000) { vm.events.first() } })
        vm.onAction(CustomAlertAction.ChangeAlertWord("Elecciones"))
        vm.onAction(CustomAlertAction.Apply)
        assertEquals(CustomAlertEvent.AlertSaved, runBlocking { withTimeout(5_000) { vm.events.first() } })
    }

    @Test
    fun theAlertsScreenListsTheSectionsThatOfferAlerts() {
        val server = NewsServer().start()
        try {
            // Fills the database from the server first, so the screen has sections to list.
            TestApp.loadData(server)
            Robolectric.buildActivity(PushActivity::class.java, Intent(app, PushActivity::class.java)).setup()
            // Waits up to 10 s for the first section, then requires another to be present too.
            compose.waitUntilAtLeastOneExists(hasText("Local"), 10_000)
            compose.onNodeWithText("Cultura").assertExists()
        } finally {
            TestApp.stop(server)
        }
    }

    @Test
    fun theAlertsScreenSavesACustomAlertOnlyWithWords() {
        // Unlike the test above, no server is started and no data is loaded.
        val intent = Intent(app, PushActivity::class.java).putExtra("title", "Alertas")
        Robolectric.buildActivity(PushActivity::class.java, intent).setup()
        compose.waitUntilAtLeastOneExists(hasText("Recibir alertas"), 10_000)

        // The click action is invoked directly, not through a touch gesture.
        compose.onNodeWithText("Nueva alerta").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        compose.onNodeWithText("Aplicar").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertEquals("Escribe una palabra o tema", ShadowToast.getTextOfLatestToast())
        // Aplicar is still shown after the refusal.
        compose.onNodeWithText("Aplicar").assertExists()

        // onNode needs exactly one match, so only one editable field may be on screen here.
        compose.onNode(hasSetTextAction()).performTextInput("Elecciones")
        compose.onNodeWithText("Aplicar").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        compose.onNodeWithText("Recibir alertas").assertExists()
        compose.onNodeWithText("Elecciones").assertExists()
        // The saved alert must also reach the activity's preferences under alerts_custom.
        val saved = app.getSharedPreferences(PushActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("alerts_custom", "")!!
        assertTrue(saved.contains("Elecciones"))
    }
}
