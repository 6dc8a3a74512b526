package com.tallevel.noticiasplay.alerts.presentation.custom_alert

/** Which dialog of the custom alert screen is open. */
enum class CustomAlertDialogState {
    IDLE, SECTIONS, FROM_TIME_PICKER, UNTIL_TIME_PICKER, DURATION
}
