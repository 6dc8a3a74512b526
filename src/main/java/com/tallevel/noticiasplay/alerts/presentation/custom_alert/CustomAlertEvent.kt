package com.tallevel.noticiasplay.alerts.presentation.custom_alert

/** Results of validating the custom alert. */
sealed interface CustomAlertEvent {
    data object NoWords : CustomAlertEvent
    data object AlertSaved : CustomAlertEvent
    data object TimeIncompatible : CustomAlertEvent
}
