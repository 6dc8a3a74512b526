/*
 * Holds the whole alerts-configuration screen as one immutable value that callers change by
 * copying. The defaults have every switch on, a window covering the full day from midnight through
 * 23:59, and no dialog open.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration

import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.CustomAlertUi
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import java.time.LocalTime

data class AlertsState(
    val alertsToggled: Boolean = true,
    val weekdaysToggled: Boolean = true,
    val weekendsToggled: Boolean = true,
    val fromTime: LocalTime = LocalTime.MIDNIGHT,
    val untilTime: LocalTime = LocalTime.of(23, 59),
    val customAlerts: List<CustomAlertUi> = emptyList(),
    val sections: List<SectionAlert> = emptyList(),
    val showFromTimePickerDialog: Boolean = false,
    val showUntilTimePickerDialog: Boolean = false
)
