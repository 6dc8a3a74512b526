/*
 * A saved custom alert: the word or topic, its sections, its schedule, its time window and the
 * index of its duration option. Equality compares every field.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models

import java.time.LocalTime

data class CustomAlertUi(
    val word: String,
    val sections: List<SectionAlert>,
    val weekdays: Boolean,
    val weekends: Boolean,
    val fromTime: LocalTime,
    val untilTime: LocalTime,
    val durationIndex: Int
)
