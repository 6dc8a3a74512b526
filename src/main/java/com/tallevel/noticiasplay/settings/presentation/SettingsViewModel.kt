/*
 * Holds the settings screen's UI state in one StateFlow, and every method changes it by copying
 * the current immutable state through update. Click actions open a dialog by setting dialogState.
 * Select actions change the option fields, and confirm or dismiss actions return dialogState to
 * IDLE. Separate setters let callers restore the switch, radio and menu values, and the radio
 * setters map the visible Spanish labels to stored fields.
 */
package com.tallevel.noticiasplay.settings.presentation

import android.util.Log
import android.webkit.WebStorage
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SettingsViewModel : ViewModel() {

	/**
	 * Only this class can write to the flow, and the public state exposes it read-only.
	 */
	private val _state = MutableStateFlow(SettingsState())
	val state: StateFlow<SettingsState> = _state

	/**
	 * Toggles the audios switch in the UI State and returns the new value.
	 *
	 * @return [Boolean] represents the new State of the audios switch
	 */
	fun toggleAudioSwitch(): Boolean {
		// The flip is applied to the current value and the result is read back from the flow; for
		// example, false becomes true and true is returned.
		_state.update {
			it.copy(isAudiosToggled = !it.isAudiosToggled)
		}
		return _state.value.isAudiosToggled
	}

	/**
	 * Sets the value directly instead of flipping it, so passing the current value changes
	 * nothing.
	 */
	fun setSwitchState(toggled: Boolean) {
		_state.update {
			it.copy(isAudiosToggled = toggled)
		}
	}

	fun setDataUpdateState(state: String) {
		Log.d("RadioButton Data update:", state)
		// Only this exact label selects Wi-Fi, and any other text, even with a different case or
		// spacing, clears isWifiSelected.
		if (state == "Solo Wi-Fi") {
			_state.update { it.copy(isWifiSelected = true) }
		} else {
			_state.update { it.copy(isWifiSelected = false) }
		}
	}

	fun setWidgetUpdateState(state: String) {
		Log.d("RadioButton widget update:", state)
		// Maps each label to an index: for example, "1 hora" gives 2 and "Día" gives 4. Unknown
		// labels fall back to 0, the same as "15 minutos".
		when (state) {
			"15 minutos" -> _state.update { it.copy(widgetUpdateOption = 0) }
			"30 minutos" -> _state.update { it.copy(widgetUpdateOption = 1) }
			"3 horas" -> _state.update { it.copy(widgetUpdateOption = 3) }
			"Día" -> _state.update { it.copy(widgetUpdateOption = 4) }
			"1 hora" -> _state.update { it.copy(widgetUpdateOption = 2) }
			else -> _state.update { it.copy(widgetUpdateOption = 0) }
		}
	}

	fun showAdsConfiguration() {
		_state.update { it.copy(adsConfigurationShown = true) }
	}
	fun hideAdsConfiguration() {
		_state.update { it.copy(adsConfigurationShown = false) }
	}

	fun setDataUpdateSchema(mode: String) {
		_state.update { it.copy(dataUpdateSchema = mode) }
	}

	fun setNewMenuAvailable(available: Boolean) {
		_state.update { it.copy(newMenuAvailable = available) }
	}

	fun setNewMenuEnabled(enabled: Boolean) {
		_state.update { it.copy(newMenuEnabled = enabled) }
	}

	private fun selectDataUpdateOption(isWifiSelected: Boolean) {
		_state.update { it.copy(isWifiSelected = isWifiSelected) }
	}

	/**
	 * Stores the index as given, with no range check.
	 */
	private fun selectWidgetOption(option: Int) {
		_state.update { it.copy(widgetUpdateOption = option) }
	}

	/**
	 * Setting IDLE closes whichever dialog is open, and every confirm and dismiss branch ends
	 * here.
	 */
	private fun hideDialog() {
		_state.update {
			it.copy(
				dialogState = SettingsDialogState.IDLE
			)
		}
	}

	/**
	 * Click actions only open their dialog, and the matching confirm action closes it.
	 */
	fun onAction(action: SettingsAction) {
		when (action) {
			SettingsAction.ClickDataUpdates -> {
				_state.update {
					it.copy(
						dialogState = SettingsDialogState.DATA_UPDATES
					)
				}
			}
			SettingsAction.ClickEmptyFavorites -> {
				_state.update {
					it.copy(
						dialogState = SettingsDialogState.EMPTY_FAVORITES
					)
				}
			}
			SettingsAction.ClickExecutePurge -> {
				_state.update {
					it.copy(
						dialogState = SettingsDialogState.PURGE
					)
				}
			}
			SettingsAction.ClickPurgeCache -> {
				_state.update {
					it.copy(
						dialogState = SettingsDialogState.PURGE_WEB_CONTENT
					)
				}
			}
			SettingsAction.ClickWidgetsUpdates -> {
				_state.update {
					it.copy(
						dialogState = SettingsDialogState.WIDGET_UPDATES
					)
				}
			}
			is SettingsAction.SelectDataUpdatesOption -> {
				selectDataUpdateOption(action.isWifiSelected)
			}
			is SettingsAction.SelectWidgetsUpdatesOption -> {
				selectWidgetOption(action.selectedIndex)
			}
			SettingsAction.ConfirmDataUpdates -> {
				hideDialog()
			}
			SettingsAction.ConfirmEmptyFavorites -> {
				hideDialog()
			}
			SettingsAction.ConfirmExecutePurge -> {
				hideDialog()
			}
			SettingsAction.ConfirmPurgeCache -> {
				// Clears all WebView web storage for the app before closing the dialog, while the
				// other confirm branches only close it.
				WebStorage.getInstance().deleteAllData()
				hideDialog()
			}
			SettingsAction.ConfirmWidgetsUpdates -> {
				hideDialog()
			}
			SettingsAction.DismissDialog -> {
				hideDialog()
			}
			SettingsAction.DisableNewMenu -> {
				setNewMenuEnabled(enabled = false)
			}
			SettingsAction.EnableNewMenu -> {
				setNewMenuEnabled(enabled = true)
			}
			SettingsAction.NavigateBack, SettingsAction.ToggleAudioSwitch, SettingsAction.ClickConfigureAds -> {}
		}
	}

}
