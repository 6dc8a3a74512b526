/*
 * The alerts screen ("Alertas"): which alerts the reader receives, when, from which sections, and
 * the reader's custom word alerts, edited on the custom alert screen in the same activity. The
 * push service itself is a stand-in, so the choices are kept on the device (PREFS_NAME).
 */
package com.tallevel.noticiasplay.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsAction
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsEvent
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.AlertsViewModel
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.CustomAlertUi
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.screens.AlertsScreen
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertAction
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertEvent
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.CustomAlertViewModel
import com.tallevel.noticiasplay.alerts.presentation.custom_alert.screens.CustomAlertScreen
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalTime

/**
 * Two view models back two screens in one activity. editingCustomAlert picks which one is drawn,
 * and every settings change is written to PREFS_NAME right away.
 */
class PushActivity : AppCompatActivity() {

    /**
     * The view models survive recreation, but load() runs in every onCreate and reloads their
     * state from the preferences.
     */
    private val viewModel: AlertsViewModel by viewModels()
    private val customAlertViewModel: CustomAlertViewModel by viewModels()

    /** The custom alert screen is shown instead of the alerts screen. */
    private var editingCustomAlert by mutableStateOf(false)

    /** The saved alert being edited, null for a new one. */
    private var editedAlert: CustomAlertUi? = null

    /**
     * Must be set before load() and before any custom alert is opened, since both pass it on.
     */
    private lateinit var allSections: List<SectionAlert>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "Alertas"
        // A null section name becomes an empty string.
        allSections = Utils.getDataManager(this).getSeccionesAlertas()
            .map { SectionAlert(id = it.id, name = it.name ?: "") }
        load()

        // Each collector runs in lifecycleScope until the activity is destroyed.
        lifecycleScope.launch {
            viewModel.events.collect {
                if (it == AlertsEvent.TimeIncompatible) toast(R.string.time_incompatible)
            }
        }
        lifecycleScope.launch {
            customAlertViewModel.events.collect {
                when (it) {
                    CustomAlertEvent.NoWords -> toast(R.string.no_words)
                    CustomAlertEvent.TimeIncompatible -> toast(R.string.time_incompatible)
                    // AlertSaved is the only path that stores a custom alert.
                    CustomAlertEvent.AlertSaved -> saveCustomAlert()
                }
            }
        }

        setContent {
            // editingCustomAlert is Compose state, so flipping it swaps the screen.
            if (editingCustomAlert) {
                val state by customAlertViewModel.state.collectAsStateWithLifecycle()
                // Back on the custom alert screen returns to the alerts screen instead of
                // finishing.
                BackHandler { onCustomAlertAction(CustomAlertAction.NavigateBack) }
                CustomAlertScreen(state = state, onAction = ::onCustomAlertAction)
            } else {
                val state by viewModel.state.collectAsStateWithLifecycle()
                AlertsScreen(title = title, state = state, onAction = ::onAlertsAction)
            }
        }
    }

    /**
     * The view model handles the action first. Every action not listed below, such as toggles and
     * time changes, then goes to save(), so the saved preferences follow the state after each
     * change.
     */
    private fun onAlertsAction(action: AlertsAction) {
        viewModel.onAction(action)
        when (action) {
            AlertsAction.NavigateBack -> finish()
            AlertsAction.ClickNewAlert -> openCustomAlert(null)
            is AlertsAction.EditCustomAlert -> openCustomAlert(action.alert)
            AlertsAction.ClickSystemConfiguration -> startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            )
            else -> save()
        }
    }

    private fun onCustomAlertAction(action: CustomAlertAction) {
        customAlertViewModel.onAction(action)
        // Cancel and back only leave the custom alert screen; nothing is stored.
        if (action == CustomAlertAction.Cancel || action == CustomAlertAction.NavigateBack) {
            editingCustomAlert = false
        }
    }

    /**
     * editedAlert is kept so saveCustomAlert can replace that entry. Resetting first drops any
     * earlier edit, and updateSections runs for both new and edited alerts.
     */
    private fun openCustomAlert(alert: CustomAlertUi?) {
        editedAlert = alert
        customAlertViewModel.resetState()
        if (alert != null) {
            customAlertViewModel.setupAlert(
                alert.word, alert.sections, alert.weekdays, alert.weekends,
                alert.fromTime, alert.untilTime, alert.durationIndex
            )
        }
        customAlertViewModel.updateSections(allSections)
        customAlertViewModel.updateToolbarTitle(getString(if (alert == null) R.string.new_alert else R.string.edit_alert))
        editingCustomAlert = true
    }

    /** Called once the custom alert screen has validated its word. */
    private fun saveCustomAlert() {
        val s = customAlertViewModel.state.value
        // Only toggled sections are kept in the alert.
        val alert = CustomAlertUi(
            word = s.customWord!!,
            sections = s.sections.filter { it.toggled },
            weekdays = s.weekdays,
            weekends = s.weekends,
            fromTime = s.fromTime,
            untilTime = s.untilTime,
            durationIndex = s.durationIndex
        )
        val alerts = viewModel.state.value.customAlerts.toMutableList()
        // indexOf compares with equals. When editing, the matching entry is replaced in place. For
        // a new alert (null), or when no entry matches, the alert is appended.
        val index = alerts.indexOf(editedAlert)
        if (index >= 0) alerts[index] = alert else alerts.add(alert)
        viewModel.updateCustomAlerts(alerts)
        // Persisted before the editor is reset and hidden.
        save()
        customAlertViewModel.resetState()
        editingCustomAlert = false
    }

    private fun toast(resId: Int) = Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show()

    private fun load() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        viewModel.toggleFirstSwitches(
            prefs.getBoolean(KEY_ENABLED, true),
            prefs.getBoolean(KEY_WEEKDAYS, true),
            prefs.getBoolean(KEY_WEEKENDS, true)
        )
        // Defaults: enabled, weekdays and weekends are true, from is 0 (00:00), and until is
        // 23:59, that is 86340 seconds.
        val from = LocalTime.ofSecondOfDay(prefs.getLong(KEY_FROM, 0))
        val until = LocalTime.ofSecondOfDay(prefs.getLong(KEY_UNTIL, LocalTime.of(23, 59).toSecondOfDay().toLong()))
        viewModel.updateTimes(from.hour, from.minute, until.hour, until.minute)
        viewModel.updateSections(allSections)
        // Section ids are stored as strings and passed on as strings.
        viewModel.toggleSections(prefs.getStringSet(KEY_SECTIONS, emptySet())!!.toList())
        viewModel.updateCustomAlerts(readAlerts(prefs.getString(KEY_CUSTOM, "[]")!!))
    }

    /**
     * Writes the whole state in one apply(). Times are seconds of the day, so 07:30 is stored as
     * 27000.
     */
    private fun save() {
        val s = viewModel.state.value
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_ENABLED, s.alertsToggled)
            .putBoolean(KEY_WEEKDAYS, s.weekdaysToggled)
            .putBoolean(KEY_WEEKENDS, s.weekendsToggled)
            .putLong(KEY_FROM, s.fromTime.toSecondOfDay().toLong())
            .putLong(KEY_UNTIL, s.untilTime.toSecondOfDay().toLong())
            .putStringSet(KEY_SECTIONS, s.sections.filter { it.toggled }.map { it.id.toString() }.toSet())
            .putString(KEY_CUSTOM, writeAlerts(s.customAlerts))
            .apply()
    }

    companion object {
        /** The title extra of MainActivity.Intents.openContent. */
        private const val EXTRA_TITLE = "title"
        /**
         * Public, so other code can read the same preferences file.
         */
        const val PREFS_NAME = "alerts_prefs"
        private const val KEY_ENABLED = "alerts_enabled"
        private const val KEY_WEEKDAYS = "alerts_weekdays"
        private const val KEY_WEEKENDS = "alerts_weekends"
        private const val KEY_FROM = "alerts_from"
        private const val KEY_UNTIL = "alerts_until"
        private const val KEY_SECTIONS = "alerts_sections"
        private const val KEY_CUSTOM = "alerts_custom"

        @JvmStatic
        fun open(ctx: Context, title: String) {
            ctx.startActivity(
                Intent(ctx, PushActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
            )
        }

        /**
         * Each alert becomes one JSON object, and its sections keep both id and name, so
         * readAlerts can rebuild them without the section list.
         */
        private fun writeAlerts(alerts: List<CustomAlertUi>): String = JSONArray(alerts.map { a ->
            JSONObject()
                .put("word", a.word)
                .put("sections", JSONArray(a.sections.map { JSONObject().put("id", it.id).put("name", it.name) }))
                .put("weekdays", a.weekdays)
                .put("weekends", a.weekends)
                .put("from", a.fromTime.toSecondOfDay())
                .put("until", a.untilTime.toSecondOfDay())
                .put("duration", a.durationIndex)
        }).toString()

        /**
         * Every section read back is marked toggled, because only toggled sections were written. A
         * missing key makes the get calls throw JSONException.
         */
        private fun readAlerts(json: String): List<CustomAlertUi> {
            val array = JSONArray(json)
            return (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                val sections = o.getJSONArray("sections")
                CustomAlertUi(
                    word = o.getString("word"),
                    sections = (0 until sections.length()).map {
                        val s = sections.getJSONObject(it)
                        SectionAlert(s.getInt("id"), s.getString("name"), true)
                    },
                    weekdays = o.getBoolean("weekdays"),
                    weekends = o.getBoolean("weekends"),
                    fromTime = LocalTime.ofSecondOfDay(o.getLong("from")),
                    untilTime = LocalTime.ofSecondOfDay(o.getLong("until")),
                    durationIndex = o.getInt("duration")
                )
            }
        }
    }
}
