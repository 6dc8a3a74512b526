package com.tallevel.noticiasplay.settings.presentation

/** Which dialog of the settings screen is open. */
enum class SettingsDialogState {
    IDLE, DATA_UPDATES, EMPTY_FAVORITES, PURGE, PURGE_WEB_CONTENT, WIDGET_UPDATES
}
