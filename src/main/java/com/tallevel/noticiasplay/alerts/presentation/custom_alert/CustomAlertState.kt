/*
 * The custom alert being edited: its word, the confirmed and the in-dialog sections, the
 * schedule, the time window, the chosen duration and the open dialog.
 */
package com.tallevel.noticiasplay.alerts.presentation.custom_alert

import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert
import java.time.LocalTime

data class CustomAlertState(
    val customWord: String? = null,
    val sections: List<SectionAlert> = emptyList(),
    val temporarySections: List<SectionAlert> = emptyList(),
    val weekdays: Boolean = true,
    val weekends: Boolean = true,
    val fromTime: LocalTime = LocalTime.MIDNIGHT,
    val untilTime: LocalTime = LocalTime.of(23, 59),
    val durationIndex: Int = 0,
    val durationOptions: List<String> = listOf("1 día", "1 semana", "1 mes", "Siempre"),
    val title: String = "",
    val dialogState: CustomAlertDialogState = CustomAlertDialogState.IDLE
)
