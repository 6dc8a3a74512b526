/*
 * One section the reader can receive alerts from, with whether it is switched on.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models

data class SectionAlert(
    val id: Int,
    val name: String,
    val toggled: Boolean = false
)
