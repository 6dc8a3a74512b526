/*
 * Turns screen actions and externally loaded settings into new AlertsState values, which are
 * published read-only through state, while one-off notices go out through events. Every change
 * copies the current state and never mutates it in place. Time confirmations are the only actions
 * that can be refused: a rejected time leaves state untouched and emits TimeIncompatible instead.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.CustomAlertUi
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import java.time.LocalTime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AlertsViewModel : ViewModel() {
    private val _state = MutableStateFlow(AlertsState())
    val state = _state.asStateFlow()

    /**
     * The default Channel has no buffer, so send suspends until a collector receives the event,
     * and receiveAsFlow gives each event to just one collector.
     */
    private val _events = Channel<AlertsEvent>()
    val events = _events.receiveAsFlow()

    fun onAction(action: AlertsAction) {
        when (action) {
            is AlertsAction.ToggleAlerts -> {
                _state.update { it.copy(alertsToggled = action.toggled) }
            }

            is AlertsAction.ToggleSection -> {
                // Only the section whose id equals action.section.id gets the new toggled value,
                // and every other section keeps its current one.
                val newSections = state.value.sections.map {
                    if (it.id == action.section.id)
                        it.copy(toggled = action.toggled)
                    else
                        it.copy()
                }
                _state.update { it.copy(sections = newSections) }
            }

            is AlertsAction.ToggleWeekdays -> _state.update {
                it.copy(weekdaysToggled = action.toggled)
            }

            is AlertsAction.ToggleWeekends -> _state.update {
                it.copy(weekendsToggled = action.toggled)
            }

            is AlertsAction.ConfirmFromTime -> {
                // LocalTime.of throws DateTimeException when the hour is outside 0–23 or the
                // minute outside 0–59, before any check runs.
                val fromTime = LocalTime.of(
                    action.hour,
                    action.minute
                )

                // The comparison is strict: the start must be earlier than the current end, so
                // equal times are refused. With the end at 23:59, a start of 23:59 sends
                // TimeIncompatible, while 23:58 is stored.
                if (fromTime.isBefore(state.value.untilTime)) {
                    _state.update {
                        it.copy(
                            fromTime = LocalTime.of(
                                action.hour,
                                action.minute
                            )
                        )
                    }
                } else {
                    // Because send may suspend, it runs in a coroutine tied to the ViewModel
                    // instead of blocking onAction.
                    viewModelScope.launch {
                        _events.send(AlertsEvent.TimeIncompatible)
                    }
                }
            }

            is AlertsAction.ConfirmUntilTime -> {
                val untilTime = LocalTime.of(action.hour, action.minute)
                // This mirrors the start check, since the end must be strictly later than the
                // start. With the start at 08:00, an end of 08:00 is refused and 08:01 is
                // accepted.
                if (untilTime.isAfter(state.value.fromTime)) {
                    _state.update { it.copy(untilTime = untilTime) }
                } else {
                    viewModelScope.launch {
                        _events.send(AlertsEvent.TimeIncompatible)
                    }
                }
            }

            AlertsAction.OpenFromTimePickerDialog -> {
                _state.update { it.copy(showFromTimePickerDialog = true) }
            }

            AlertsAction.OpenUntilTimePickerDialog -> {
                _state.update { it.copy(showUntilTimePickerDialog = true) }
            }

            AlertsAction.DismissTimePickerDialog -> {
                // Both flags are cleared together, so a single action closes whichever picker is
                // open.
                _state.update {
                    it.copy(
                        showFromTimePickerDialog = false,
                        showUntilTimePickerDialog = false
                    )
                }
            }

            is AlertsAction.DeleteCustomAlert -> {
                // remove drops only the first element equal to action.alert, and if none matches,
                // the list contents stay the same.
                val newAlerts = state.value.customAlerts.toMutableList()
                newAlerts.remove(action.alert)

                _state.update { it.copy(customAlerts = newAlerts.toList()) }
            }

            is AlertsAction.EditCustomAlert -> {}
            AlertsAction.ClickNewAlert -> {}
            AlertsAction.ClickSystemConfiguration -> {}
            AlertsAction.NavigateBack -> {}
        }
    }

    fun toggleFirstSwitches(
        bknSwitch: Boolean,
        weekdaysSwitch: Boolean,
        weekendsSwitch: Boolean
    ) {
        _state.update {
            it.copy(
                alertsToggled = bknSwitch,
                weekdaysToggled = weekdaysSwitch,
                weekendsToggled = weekendsSwitch
            )
        }
    }

    fun updateTimes(
        startHour: Int,
        startMinute: Int,
        endHour: Int,
        endMinute: Int
    ) {
        _state.update {
            // Both times are written in one update, so collectors never see a new start paired
            // with the old end.
            it.copy(
                fromTime = LocalTime.of(startHour, startMinute),
                untilTime = LocalTime.of(endHour, endMinute)
            )
        }
    }

    fun updateSections(sections: List<SectionAlert>) {
        _state.update { it.copy(sections = sections) }
    }

    fun toggleSections(ids: List<String>) {
        val newSections = state.value.sections.map {
            // Ids arrive as strings and are compared with each section's id after toString. Listed
            // sections are switched on and unlisted ones keep their value, so this never turns a
            // section off. With ids ["3"], section 3 becomes toggled and section 5 is unchanged.
            if (ids.contains(it.id.toString()))
                it.copy(toggled = true)
            else
                it
        }
        _state.update { it.copy(sections = newSections) }
    }

    fun updateCustomAlerts(alerts: List<CustomAlertUi>) {
        _state.update { it.copy(customAlerts = alerts) }
    }
}
