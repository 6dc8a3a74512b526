/*
 * Holds the editing state of a custom keyword alert screen and turns user actions into state
 * changes or one-shot events. All screen input goes through onAction, which either copies a new
 * CustomAlertState into the state flow or sends a CustomAlertEvent for validation results. Section
 * chips are edited on a temporary list that is only copied into the confirmed list on confirm, so
 * dismissing the dialog restores the last confirmed choice. Callers seed the state with
 * setupAlert, updateSections and updateToolbarTitle before editing, and resetState returns
 * everything to defaults.
 */
package com.tallevel.noticiasplay.alerts.presentation.custom_alert

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import java.time.LocalTime
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class CustomAlertViewModel : ViewModel() {

    private val _state = MutableStateFlow(CustomAlertState())
    val state = _state.asStateFlow()

    /**
     * A Channel created with no capacity is a rendezvous channel: send suspends until the screen
     * collects, which is why every send below runs in its own viewModelScope coroutine instead of
     * inside onAction directly. receiveAsFlow hands each event to one collector only.
     */
    private val _events = Channel<CustomAlertEvent>()
    val events = _events.receiveAsFlow()

    fun onAction(action: CustomAlertAction) {
        when (action) {
            CustomAlertAction.Apply -> {
                // Apply only validates the word and never changes state; a null or empty word
                // gives NoWords, any other text gives AlertSaved.
                val alertWord = state.value.customWord
                if (alertWord.isNullOrEmpty()) {
                    viewModelScope.launch {
                        _events.send(CustomAlertEvent.NoWords)
                    }
                } else {
                    viewModelScope.launch {
                        _events.send(CustomAlertEvent.AlertSaved)
                    }
                }
            }

            CustomAlertAction.Cancel -> {
                resetState()
            }

            is CustomAlertAction.ChangeAlertWord -> {
                // getAndUpdate applies the copy atomically against the current value; the returned
                // old state is not used.
                _state.getAndUpdate {
                    it.copy(
                        customWord = action.input
                    )
                }
            }

            is CustomAlertAction.ConfirmFromTime -> {
                // LocalTime.of throws DateTimeException when hour is outside 0..23 or minute
                // outside 0..59.
                val chosenTime = LocalTime.of(action.hour, action.minute)
                // The comparison is strict, so a start equal to the end time is rejected: with
                // untilTime 18:00, choosing 18:00 sends TimeIncompatible and leaves dialogState
                // unchanged, keeping the picker open.
                if (chosenTime.isBefore(state.value.untilTime)) {
                    _state.getAndUpdate {
                        it.copy(
                            dialogState = CustomAlertDialogState.IDLE,
                            fromTime = chosenTime
                        )
                    }
                } else {
                    viewModelScope.launch {
                        _events.send(CustomAlertEvent.TimeIncompatible)
                    }
                }
            }

            is CustomAlertAction.ConfirmUntilTime -> {
                val chosenTime = LocalTime.of(action.hour, action.minute)
                // Mirrors the start check: with fromTime 09:00, choosing 09:00 or earlier sends
                // TimeIncompatible.
                if (chosenTime.isAfter(state.value.fromTime)) {
                    _state.getAndUpdate {
                        it.copy(
                            dialogState = CustomAlertDialogState.IDLE,
                            untilTime = chosenTime
                        )
                    }
                } else {
                    viewModelScope.launch {
                        _events.send(CustomAlertEvent.TimeIncompatible)
                    }
                }
            }

            CustomAlertAction.DismissTimePicker -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.IDLE
                    )
                }
            }

            CustomAlertAction.OpenFromTimePickerDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.FROM_TIME_PICKER
                    )
                }
            }

            CustomAlertAction.OpenUntilTimePickerDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.UNTIL_TIME_PICKER
                    )
                }
            }

            is CustomAlertAction.ToggleWeekdays -> {
                _state.getAndUpdate {
                    it.copy(
                        weekdays = action.toggled
                    )
                }
            }

            is CustomAlertAction.ToggleWeekends -> {
                _state.getAndUpdate {
                    it.copy(
                        weekends = action.toggled
                    )
                }
            }

            is CustomAlertAction.ClickSectionChip -> {
                // The first chip stands for all sections: clicking it toggles every chip,
                // clicking any other chip toggles it and clears the first one
                val newSections = _state.value.temporarySections.let { sections ->
                    if (action.section == sections.first()) {
                        // Chip 0 is matched by equality on the whole section object, while the
                        // other branch matches by id. Its toggled value before the click decides
                        // the result: checked clears every chip, unchecked checks every chip.
                        // sections.first() throws on an empty list, so updateSections must run
                        // before any chip click.
                        if (action.section.toggled) sections.map { it.copy(toggled = false) }
                        else sections.map { it.copy(toggled = true) }
                    } else {
                        // Both branches leave chip 0 unchecked. Example: [Todas on, A off, B off],
                        // clicking A gives [Todas off, A on, B off]; clicking A again gives [Todas
                        // off, A off, B off].
                        if (action.section.toggled) sections.mapIndexed { i, section ->
                            if (section.id == action.section.id || i == 0) section.copy(toggled = !action.section.toggled) else section
                        }
                        else sections.mapIndexed { i, section ->
                            if (section.id == action.section.id) section.copy(toggled = !action.section.toggled) else if (i == 0) section.copy(
                                toggled = false
                            ) else
                                section
                        }
                    }
                }
                // newSections is computed from a read of _state.value before this update, not
                // inside the update lambda.
                _state.getAndUpdate {
                    it.copy(
                        temporarySections = newSections
                    )
                }
            }

            // Commits the edited chips; only this path copies temporarySections into sections.
            CustomAlertAction.ConfirmSections -> {
                _state.getAndUpdate {
                    it.copy(
                        sections = it.temporarySections,
                        dialogState = CustomAlertDialogState.IDLE
                    )
                }
            }

            // Discards chip edits by copying the confirmed sections back over the temporary list.
            CustomAlertAction.DismissSectionsDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        temporarySections = it.sections,
                        dialogState = CustomAlertDialogState.IDLE
                    )
                }
            }

            CustomAlertAction.OpenSectionsDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.SECTIONS
                    )
                }
            }

            CustomAlertAction.DismissDurationDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.IDLE
                    )
                }
            }

            CustomAlertAction.OpenDurationDialog -> {
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.DURATION
                    )
                }
            }

            is CustomAlertAction.SelectDuration -> {
                // The index is stored as given, with no range check here.
                _state.getAndUpdate {
                    it.copy(
                        dialogState = CustomAlertDialogState.IDLE,
                        durationIndex = action.index
                    )
                }
            }

            CustomAlertAction.NavigateBack -> {
                resetState()
            }
        }
    }

    /**
     * Leaves temporarySections, title and dialogState untouched, so the section dialog still shows
     * whatever temporary list was set by updateSections.
     */
    fun setupAlert(
        word: String,
        sections: List<SectionAlert>,
        weekdays: Boolean,
        weekends: Boolean,
        startTime: LocalTime,
        endTime: LocalTime,
        durationIndex: Int
    ) {
        _state.getAndUpdate {
            it.copy(
                customWord = word,
                sections = sections,
                weekdays = weekdays,
                weekends = weekends,
                fromTime = startTime,
                untilTime = endTime,
                durationIndex = durationIndex
            )
        }
    }

    fun updateSections(sections: List<SectionAlert>) {
        // Ids of chips checked in the confirmed list, so reloading sections keeps the user's
        // selection.
        val previouslySelectedSections =
            _state.value.sections.filter { it.toggled }.map { it.id }
        val sectionsList = sections.toMutableList()
        // Leading chip covering all sections, selected when nothing was selected before
        sectionsList.add(
            0,
            SectionAlert(
                id = -1,
                name = "Todas",
                toggled = previouslySelectedSections.isEmpty()
            )
        )
        // A previously checked all chip survives a reload through its id. Example: old selection
        // [-1] makes the new chip start unchecked, because the list is not empty, and then this
        // map checks it again because -1 is in the list. Chips whose id is absent keep their
        // incoming toggled value.
        val newTempSections = sectionsList.map {
            if (previouslySelectedSections.contains(it.id)) {
                it.copy(toggled = true)
            } else {
                it.copy()
            }
        }.toMutableList()
        // Both lists start identical, so opening and dismissing the dialog changes nothing.
        _state.getAndUpdate {
            it.copy(
                sections = newTempSections.toList(),
                temporarySections = newTempSections.toList()
            )
        }
    }

    fun updateToolbarTitle(title: String) {
        _state.getAndUpdate {
            it.copy(
                title = title
            )
        }
    }

    /**
     * Also clears the title and sections, so after Cancel or NavigateBack the caller must call
     * updateSections and updateToolbarTitle again before chip clicks work.
     */
    fun resetState() {
        _state.getAndUpdate {
            CustomAlertState()
        }
    }
}
