/*
 * Everything the reader can do on the settings screen.
 */
package com.tallevel.noticiasplay.settings.presentation

sealed interface SettingsAction {
    /**
     * Click and Confirm actions come in pairs for the data, favorites, purge, cache and widget
     * entries; ClickConfigureAds alone has no Confirm counterpart.
     */
    data object ClickDataUpdates : SettingsAction
    data object ClickEmptyFavorites : SettingsAction
    data object ClickExecutePurge : SettingsAction
    data object ClickPurgeCache : SettingsAction
    data object ClickWidgetsUpdates : SettingsAction
    data object ClickConfigureAds : SettingsAction
    data object ConfirmDataUpdates : SettingsAction
    data object ConfirmEmptyFavorites : SettingsAction
    data object ConfirmExecutePurge : SettingsAction
    data object ConfirmPurgeCache : SettingsAction
    data object ConfirmWidgetsUpdates : SettingsAction
    data object DismissDialog : SettingsAction
    data object DisableNewMenu : SettingsAction
    data object EnableNewMenu : SettingsAction
    data object NavigateBack : SettingsAction
    data object ToggleAudioSwitch : SettingsAction
    /**
     * Same meaning as the value DataUpdateDialog reports: true stands for its first option, Wi-Fi
     * only, and false for data and Wi-Fi.
     */
    data class SelectDataUpdatesOption(val isWifiSelected: Boolean) : SettingsAction
    /**
     * selectedIndex is a position in GI.WIDGET_UPDATE_SETTINGS, the same index WidgetUpdateDialog
     * reports.
     */
    data class SelectWidgetsUpdatesOption(val selectedIndex: Int) : SettingsAction
}
