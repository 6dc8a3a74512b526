package com.tallevel.noticiasplay.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.log.Log
import com.tallevel.grdroid.storage.AppStorage
import com.tallevel.grdroid.utilerias.Utilities
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.database.DataBaseManager
import com.tallevel.noticiasplay.settings.presentation.SettingsAction
import com.tallevel.noticiasplay.settings.presentation.SettingsViewModel
import com.tallevel.noticiasplay.settings.presentation.screens.SettingsScreen
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.GI
import com.tallevel.noticiasplay.utilities.Prefs
import com.tallevel.noticiasplay.utilities.Utils
import com.tallevel.noticiasplay.widget.WidgetContentUpdateWorker
import java.time.Duration
import kotlinx.coroutines.launch

class SettingsActivity : AppCompatActivity() {
    private lateinit var viewModel: SettingsViewModel
    private lateinit var cvSettingsScreen: ComposeView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(SystemBarStyle.dark(Color.TRANSPARENT))
        setContentView(R.layout.activity_settings)
        val dm: DataBaseManager = Utils.getDataManager(this)

        Log.i(TAG, Config.CONFIGURA_PUBLICIDAD + ": " + dm.getConfig(Config.CONFIGURA_PUBLICIDAD))

        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        viewModel.setSwitchState(Prefs.getAudioShake(applicationContext))

        val settingsUpdateMode = Prefs.getSettingUpdateMode(this) as String
        viewModel.setDataUpdateState(settingsUpdateMode)

        var selectedWidgetTime = Prefs.getLong(this, "widget_update_time", GI.WIDGET_UPDATE_SETTINGS[1].duration.toMillis())

        // Option whose duration matches the stored widget update time
        var selectedWidgetOption = GI.WIDGET_UPDATE_SETTINGS.first { optionValue -> optionValue.duration == Duration.ofMillis(selectedWidgetTime) }

        viewModel.setWidgetUpdateState(selectedWidgetOption.text)

        if (dm.getConfig(Config.CONFIGURA_PUBLICIDAD) == "1") {
            if (Cierre.getCredentials(applicationContext).perfilSuscriptor != "3") {
                viewModel.showAdsConfiguration()
            } else {
                viewModel.hideAdsConfiguration()
            }
        } else {
            viewModel.hideAdsConfiguration()
        }

        Prefs.getSettingUpdateMode(this)?.let {
            viewModel.setDataUpdateSchema(it)
        }

        val isNewMenuEnabled = Prefs.getBoolean(this, "new_menu_enabled", true)

        viewModel.setNewMenuEnabled(isNewMenuEnabled)

        val applicationContext = applicationContext
        val dataManager = Utils.getDataManager(applicationContext)
        val newMenuUrl = dataManager.getConfig(Config.MENU_URL)
        viewModel.setNewMenuAvailable(newMenuUrl.isNotBlank())

        cvSettingsScreen = findViewById(R.id.cv_settings_screen)
        cvSettingsScreen.setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            SettingsScreen(
                state = state,
                onAction = { action ->
                    when (action) {
                        SettingsAction.NavigateBack -> onBackPressedDispatcher.onBackPressed()
                        SettingsAction.ClickConfigureAds ->{
                            startActivity(Intent(applicationContext, PublicidadActivity::class.java))
                        }
                        SettingsAction.ToggleAudioSwitch -> {
                            val isOn = viewModel.toggleAudioSwitch()
                            Prefs.setAudioShake(applicationContext, isOn)
                        }
                        SettingsAction.DisableNewMenu -> {
                            Prefs.setBoolean(applicationContext, "new_menu_enabled", false)
                        }
                        SettingsAction.EnableNewMenu -> {
                            Prefs.setBoolean(applicationContext, "new_menu_enabled", true)
                        }
                        SettingsAction.ConfirmExecutePurge -> {
                            AppStorage.deleteTempFiles(this, true)
                        }
                        SettingsAction.ConfirmEmptyFavorites -> {
                            try {
                                val dataManager: DataBaseManager = Utils.getDataManager(this)
                                dataManager.eliminaFavoritos()
                                val dialogMessage = getString(R.string.settings_toast_delete_fav_ok)
                                Utilities.showCustomToast(dialogMessage, Utils.LENGTH_LONG, Utils.TOAST_CENTER, this)
                            } catch (ex: Exception) {
                                Log.e("SettingsActivity", "Exception Message::" + ex.message)
                                val dialogMessage = getString(R.string.settings_toast_delete_fav_error)
                                Utilities.showCustomToast(dialogMessage, Utils.LENGTH_LONG, Utils.TOAST_CENTER, this)
                            }
                    }
                    SettingsAction.ConfirmDataUpdates -> {
                        val settingsUpdateMode = if (state.isWifiSelected) {
                            getString(R.string.wifi_only)
                        } else {
                            getString(R.string.data_and_wifi)
                        }
                        Prefs.setSettingUpdateMode(this, settingsUpdateMode)
                        viewModel.setDataUpdateSchema(settingsUpdateMode)
                    }
                    SettingsAction.ConfirmWidgetsUpdates -> {
                        val widgetTimeSettings = GI.WIDGET_UPDATE_SETTINGS.getOrNull(state.widgetUpdateOption)
                        if (widgetTimeSettings == null) {
                            Log.e("SettingsActivity", "widgetUpdateSelectListener: position selected ${state.widgetUpdateOption}" +
                                    " does not correspond to a valid position on GI.WIDGET_UPDATE_SETTINGS, returning")
                        } else {
                            Prefs.setLong(this, "widget_update_time", widgetTimeSettings.duration.toMillis())

                            lifecycleScope.launch {
                                WidgetContentUpdateWorker.enqueueWork(this@SettingsActivity, widgetTimeSettings.duration)
                            }
                        }
                    }
                    SettingsAction.DismissDialog -> {
                        val settingsUpdateMode = Prefs.getSettingUpdateMode(this) as String
                        viewModel.setDataUpdateState(settingsUpdateMode)
                        selectedWidgetTime = Prefs.getLong(this, "widget_update_time", GI.WIDGET_UPDATE_SETTINGS[1].duration.toMillis())
                        selectedWidgetOption = GI.WIDGET_UPDATE_SETTINGS.first { optionValue  -> optionValue.duration == Duration.ofMillis(selectedWidgetTime) }
                        viewModel.setWidgetUpdateState(selectedWidgetOption.text)
                    }
                    else -> {}
                }
                viewModel.onAction(action)
            },
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars))
        }
    }

    companion object {
        private const val TAG = "SettingsActivity"
        private const val ADS_LEVEL_3 = "3"
    }
}
