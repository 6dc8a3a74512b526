/*
 * The ads configuration ("Configuración Publicidad"), opened from the settings and by
 * gr://configurar?id=publicidad: the reader's ad choices, kept in Prefs, and a link to the
 * subscription types. Only a subscriber is offered to switch off all ads.
 */
package com.tallevel.noticiasplay.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.grdroid.cierre.Cierre
import com.tallevel.grdroid.cierre.CierreApp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar
import com.tallevel.noticiasplay.publicidad.presentation.AdsConfigurationState
import com.tallevel.noticiasplay.publicidad.presentation.components.AdsConfigurationBox
import com.tallevel.noticiasplay.utilities.Prefs

class PublicidadActivity : AppCompatActivity() {

    /**
     * Delegated Compose state; every assignment recomposes AdsConfigurationBox.
     */
    private var state by mutableStateOf(AdsConfigurationState())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title comes from the launcher's extra and otherwise falls back to the string
        // resource.
        val title = intent.getStringExtra(EXTRA_TITLE)
            ?: getString(R.string.config_publicidad_msg)
        // Both switches start from Prefs with false as the default. The disable-all-ads switch is
        // shown only when a subscription exists.
        state = AdsConfigurationState(
            disableAllAds = Prefs.getBoolean(this, KEY_DISABLE_ALL_ADS, false),
            disableStartupAd = Prefs.getBoolean(this, KEY_DISABLE_STARTUP_AD, false),
            showFirstSwitch = CierreApp.existeSubscripcion(this)
        )
        setContent {
            // Each toggle updates the state first and then writes the new value, so Prefs always
            // receives the value now on screen. If Cierre has no access-options path, that tap
            // does nothing.
            Scaffold(
                topBar = { CoreTopBar(title = title, onNavigateBack = { finish() }) },
                containerColor = colorResource(R.color.darkgray)
            ) { innerPadding ->
                AdsConfigurationBox(
                    state = state,
                    onToggleDisableAllAds = {
                        state = state.copy(disableAllAds = !state.disableAllAds)
                        Prefs.setBoolean(this, KEY_DISABLE_ALL_ADS, state.disableAllAds)
                    },
                    onToggleDisableStartupAdd = {
                        state = state.copy(disableStartupAd = !state.disableStartupAd)
                        Prefs.setBoolean(this, KEY_DISABLE_STARTUP_AD, state.disableStartupAd)
                    },
                    onClickCheckSubscriptionTypes = {
                        Cierre.getPathAccesoOpciones()?.let { CierreApp.showCierreDialog(this, it, false, true, false) }
                    },
                    modifier = Modifier
                        .padding(innerPadding)
                        .padding(12.dp)
                )
            }
        }
    }

    companion object {
        /** The title extra of MainActivity.Intents.openContent. */
        private const val EXTRA_TITLE = "title"
        /**
         * Public, so other code can read the same Prefs keys.
         */
        const val KEY_DISABLE_ALL_ADS = "disable_all_ads"
        const val KEY_DISABLE_STARTUP_AD = "disable_startup_ad"
    }
}
