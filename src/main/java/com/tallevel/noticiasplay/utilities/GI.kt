/*
 * Global fixed values of the app: the widget refresh periods offered in the settings.
 */
package com.tallevel.noticiasplay.utilities

import java.time.Duration

object GI {

    /** One refresh period of the widget: its label and how long it is. */
    data class Option(val text: String, val duration: Duration)

    @JvmField
    val WIDGET_UPDATE_SETTINGS: List<Option> = listOf(
        Option("15 minutos", Duration.ofMinutes(15)),
        Option("30 minutos", Duration.ofMinutes(30)),
        Option("1 hora", Duration.ofHours(1)),
        Option("3 horas", Duration.ofHours(3)),
        Option("Día", Duration.ofDays(1))
    )
}
