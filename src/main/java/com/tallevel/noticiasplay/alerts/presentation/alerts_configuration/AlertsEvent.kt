/*
 * One-off notices of the alerts configuration screen.
 */
package com.tallevel.noticiasplay.alerts.presentation.alerts_configuration

sealed interface AlertsEvent {
    /** The chosen start is not before the end of the alert window. */
    data object TimeIncompatible : AlertsEvent
}
