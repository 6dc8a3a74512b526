package com.tallevel.noticiasplay.alerts.presentation.util

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/** The time as the alert screens show it, e.g. 08:05. */
fun LocalTime.toDisplayableTime(): String = format(DateTimeFormatter.ofPattern("HH:mm"))
