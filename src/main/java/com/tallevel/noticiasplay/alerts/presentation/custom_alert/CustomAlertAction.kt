/*
 * Everything the reader can do on the custom alert screen.
 */
package com.tallevel.noticiasplay.alerts.presentation.custom_alert

import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert

/**
 * Data objects carry no payload. Data classes carry the value that was picked, such as a text, an
 * hour and minute, a flag, a section or a list position.
 */
sealed interface CustomAlertAction {
    data object Apply : CustomAlertAction
    data object Cancel : CustomAlertAction
    data class ChangeAlertWord(val input: String) : CustomAlertAction
    /**
     * When these come from AlertsTimePickerDialog, hour runs from 0 to 23 because that picker is
     * set to 24 hours.
     */
    data class ConfirmFromTime(val hour: Int, val minute: Int) : CustomAlertAction
    data class ConfirmUntilTime(val hour: Int, val minute: Int) : CustomAlertAction
    data object DismissTimePicker : CustomAlertAction
    data object OpenFromTimePickerDialog : CustomAlertAction
    data object OpenUntilTimePickerDialog : CustomAlertAction
    data class ToggleWeekdays(val toggled: Boolean) : CustomAlertAction
    data class ToggleWeekends(val toggled: Boolean) : CustomAlertAction
    /**
     * Carries the tapped section object as the chip dialog received it, not a copy with its flag
     * changed.
     */
    data class ClickSectionChip(val section: SectionAlert) : CustomAlertAction
    data object ConfirmSections : CustomAlertAction
    data object DismissSectionsDialog : CustomAlertAction
    data object OpenSectionsDialog : CustomAlertAction
    data object DismissDurationDialog : CustomAlertAction
    data object OpenDurationDialog : CustomAlertAction
    /**
     * Takes the position that CustomAlertDurationDialog reports, counted from 0 in the list of
     * options it showed.
     */
    data class SelectDuration(val index: Int) : CustomAlertAction
    data object NavigateBack : CustomAlertAction
}
