/*
 * Everything the reader can do on the alerts configuration screen.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration

import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.CustomAlertUi
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert

/**
 * Because the interface is sealed, a when over AlertsAction can cover every case without an else
 * branch.
 */
sealed interface AlertsAction {
    data class ToggleAlerts(val toggled: Boolean) : AlertsAction
    /**
     * section is the SectionAlert as it was drawn, still with its old toggled value; the new value
     * is carried separately in toggled.
     */
    data class ToggleSection(val section: SectionAlert, val toggled: Boolean) : AlertsAction
    data class ToggleWeekdays(val toggled: Boolean) : AlertsAction
    data class ToggleWeekends(val toggled: Boolean) : AlertsAction
    /**
     * hour and minute come from the picker. Whether they are valid against the window is decided
     * by whoever handles the action, not by this type.
     */
    data class ConfirmFromTime(val hour: Int, val minute: Int) : AlertsAction
    data class ConfirmUntilTime(val hour: Int, val minute: Int) : AlertsAction
    data object OpenFromTimePickerDialog : AlertsAction
    data object OpenUntilTimePickerDialog : AlertsAction
    /**
     * This single action closes whichever of the two pickers is open.
     */
    data object DismissTimePickerDialog : AlertsAction
    /**
     * The whole CustomAlertUi is sent. Since it is a data class, matching it against a saved alert
     * compares every field.
     */
    data class DeleteCustomAlert(val alert: CustomAlertUi) : AlertsAction
    data class EditCustomAlert(val alert: CustomAlertUi) : AlertsAction
    data object ClickNewAlert : AlertsAction
    data object ClickSystemConfiguration : AlertsAction
    data object NavigateBack : AlertsAction
}
