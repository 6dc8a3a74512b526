/*
 * Everything the settings screen shows: the shake-to-listen switch, the data update mode, the
 * widget refresh option, whether the ads and menu-style entries show, and the open dialog.
 */
package com.tallevel.noticiasplay.settings.presentation

data class SettingsState(
    val isAudiosToggled: Boolean = false,
    val isAudiosEnabled: Boolean = true,
    val isWifiSelected: Boolean = false,
    val widgetUpdateOption: Int = 0,
    val adsConfigurationShown: Boolean = false,
    val dataUpdateSchema: String = "",
    val newMenuAvailable: Boolean = false,
    val newMenuEnabled: Boolean = true,
    val dialogState: SettingsDialogState = SettingsDialogState.IDLE
)
