/*
 * Draws the settings screen from a single SettingsState and turns every tap into a SettingsAction
 * sent through one onAction callback, so the screen keeps no state of its own. A Scaffold with a
 * top bar holds a scrolling column of grouped sections: audio, data removal, data updates, an
 * optional ads section and an optional menu-style picker. Dialogs are chosen separately from
 * state.dialogState and drawn after the Scaffold. A click only opens a dialog once the state holder
 * updates dialogState, and a confirm or dismiss only closes it once that holder sets dialogState
 * again.
 */
package com.tallevel.noticiasplay.settings.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.capitalize
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cheonjaeung.compose.grid.SimpleGridCells
import com.cheonjaeung.compose.grid.VerticalGrid
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar
import com.tallevel.noticiasplay.settings.presentation.SettingsAction
import com.tallevel.noticiasplay.settings.presentation.SettingsDialogState
import com.tallevel.noticiasplay.settings.presentation.SettingsState
import com.tallevel.noticiasplay.settings.presentation.components.DataUpdateDialog
import com.tallevel.noticiasplay.settings.presentation.components.FullscreenMenuStyleAnimatedIcon
import com.tallevel.noticiasplay.settings.presentation.components.RightDrawerIcon
import com.tallevel.noticiasplay.settings.presentation.components.SettingsAlertDialog
import com.tallevel.noticiasplay.settings.presentation.components.SettingsOption
import com.tallevel.noticiasplay.settings.presentation.components.SettingsToggleOption
import com.tallevel.noticiasplay.settings.presentation.components.WidgetUpdateDialog

/**
 * Stateless entry point: every visible value comes from state and every event goes out through
 * onAction. The caller's modifier is applied to the inner scrolling Column, not to the Scaffold,
 * so it shapes only the content area below the top bar.
 */
@Composable
fun SettingsScreen(
    state: SettingsState,
    onAction: (SettingsAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Inside the Scaffold, innerPadding is applied first so content starts below the top bar. The
    // extra 12.dp padding comes before verticalScroll, so the margin stays fixed outside the
    // scrolling area instead of scrolling away with the content.
    Scaffold(
        topBar = {
            CoreTopBar(
                title = stringResource(R.string.settings),
                onNavigateBack = {
                    onAction(SettingsAction.NavigateBack)
                }
            )
        },
        containerColor = colorResource(R.color.darkgray)
    ) { innerPadding ->
        Column(
            modifier = modifier
                .padding(innerPadding)
                .fillMaxWidth()
                .padding(12.dp)
                .verticalScroll(
                    rememberScrollState()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SettingsSubtitle(stringResource(R.string.audios))
            Spacer(
                modifier = Modifier
                    .height(8.dp)
            )

            // The switch does not flip itself. It shows state.isAudiosToggled and only sends
            // ToggleAudioSwitch, so the new position appears only after the state holder changes
            // that flag. When state.isAudiosEnabled is false, the option is passed as disabled.
            SettingsToggleOption(
                title = stringResource(R.string.open_audios_with_shake),
                isToggled = state.isAudiosToggled,
                onToggle = {
                    onAction(SettingsAction.ToggleAudioSwitch)
                },
                isEnabled = state.isAudiosEnabled
            )

            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )

            SettingsSubtitle(stringResource(R.string.eliminate_data))
            Spacer(
                modifier = Modifier
                    .height(8.dp)
            )

            // Clipping comes before background so the dark fill takes the 8.dp rounded corners.
            // This makes the three removal options read as one card, with thin dividers inset 8.dp
            // on each side between them.
            Box(
                modifier = Modifier
                    .clip(shape = RoundedCornerShape(8.dp))
                    .background(color = colorResource(R.color.bkg_card_dark))
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each option here only sends a click action. Any confirmation comes from the
                    // state holder switching dialogState to the matching dialog further down.
                    SettingsOption(
                        title = stringResource(R.string.settings_title_eliminar_archivos),
                        onClick = {
                            onAction(SettingsAction.ClickExecutePurge)
                        },
                        subtitle = stringResource(R.string.settings_msg_eliminar_archivos)
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .padding(horizontal = 8.dp),
                        thickness = 1.dp,
                        color = colorResource(R.color.divider_light)
                    )

                    SettingsOption(
                        title = stringResource(R.string.settings_title_vaciar_favoritos),
                        onClick = {
                            onAction(SettingsAction.ClickEmptyFavorites)
                        },
                        subtitle = stringResource(R.string.settings_msg_vaciar_favoritos)
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .padding(horizontal = 8.dp),
                        thickness = 1.dp,
                        color = colorResource(R.color.divider_light)
                    )

                    SettingsOption(
                        title = stringResource(R.string.settings_title_depurar_cachewv),
                        onClick = {
                            onAction(SettingsAction.ClickPurgeCache)
                        },
                        subtitle = stringResource(R.string.settings_msg_depurar_cachewv)
                    )
                }
            }

            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )

            SettingsSubtitle(stringResource(R.string.data))
            Spacer(
                modifier = Modifier
                    .height(8.dp)
            )
            Box(
                modifier = Modifier
                    .clip(shape = RoundedCornerShape(8.dp))
                    .background(color = colorResource(R.color.bkg_card_dark))
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Unlike the other options, the subtitle is not a fixed resource. It is
                    // whatever text state.dataUpdateSchema holds, so it changes when the state
                    // holder updates that value.
                    SettingsOption(
                        title = stringResource(R.string.settings_title_background_data),
                        onClick = {
                            onAction(SettingsAction.ClickDataUpdates)
                        },
                        subtitle = state.dataUpdateSchema
                    )

                    HorizontalDivider(
                        modifier = Modifier
                            .padding(horizontal = 8.dp),
                        thickness = 1.dp,
                        color = colorResource(R.color.divider_light)
                    )

                    SettingsOption(
                        title = stringResource(R.string.settings_title_widgets_data),
                        onClick = {
                            onAction(SettingsAction.ClickWidgetsUpdates)
                        },
                        subtitle = stringResource(R.string.settings_msg_widgets_data)
                    )
                }
            }

            // The whole ads block, including the spacer above it, is emitted only when
            // state.adsConfigurationShown is true. When the flag is false, the data card is
            // followed directly by the unconditional spacer below.
            if (state.adsConfigurationShown) {
                Spacer(
                    modifier = Modifier
                        .height(16.dp)
                )

                // The resource text is lowercased and then only its first character is uppercased
                // for the current locale, so a value such as "HELLO WORLD" is shown as "Hello
                // world".
                SettingsSubtitle(
                    stringResource(R.string.config_publicidad)
                        .lowercase()
                        .capitalize(Locale.current)
                )

                Spacer(
                    modifier = Modifier
                        .height(8.dp)
                )

                SettingsOption(
                    title = stringResource(R.string.config_publicidad_msg),
                    onClick = {
                        onAction(SettingsAction.ClickConfigureAds)
                    }
                )
            }

            // This spacer is emitted whether or not the ads and menu sections appear, so there is
            // always 16.dp of space after the last visible card.
            Spacer(
                modifier = Modifier
                    .height(16.dp)
            )

            // The menu-style picker appears only when state.newMenuAvailable is true. Which of its
            // two tiles looks selected depends on state.newMenuEnabled.
            if (state.newMenuAvailable) {
                SettingsSubtitle(stringResource(R.string.menu_style))

                Spacer(
                    modifier = Modifier
                        .height(8.dp)
                )

                // Two fixed columns put the two style tiles side by side, each taking half the
                // width minus its 4.dp padding.
                VerticalGrid(
                    columns = SimpleGridCells.Fixed(2)
                ) {
                    // The two tiles read the same flag in opposite ways, so exactly one looks
                    // selected. With newMenuEnabled true, this tile is unselected and the
                    // fullscreen tile is enabled; with it false, the reverse.
                    RightDrawerIcon(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp),
                        enabled = state.newMenuEnabled.not(),
                        onClick = {
                            onAction(SettingsAction.DisableNewMenu)
                        }
                    )
                    FullscreenMenuStyleAnimatedIcon(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(4.dp),
                        selected = state.newMenuEnabled,
                        onStyleClick = {
                            onAction(SettingsAction.EnableNewMenu)
                        }
                    )
                }

                Spacer(
                    modifier = Modifier
                        .height(16.dp)
                )
            }
        }
    }

    // Dialogs are composed after the Scaffold, so they appear over it. IDLE emits nothing. Every
    // dismiss callback sends DismissDialog, and the dialog stays on screen until the state holder
    // sets dialogState to another value.
    when (state.dialogState) {
        SettingsDialogState.IDLE -> {

        }

        SettingsDialogState.PURGE -> {
            SettingsAlertDialog(
                message = stringResource(R.string.settings_confirm_eliminar_archivos),
                onConfirm = {
                    onAction(SettingsAction.ConfirmExecutePurge)
                },
                onDismiss = {
                    onAction(SettingsAction.DismissDialog)
                }
            )
        }

        SettingsDialogState.EMPTY_FAVORITES -> {
            SettingsAlertDialog(
                message = stringResource(R.string.empty_favorites_dialog_message),
                onConfirm = {
                    onAction(SettingsAction.ConfirmEmptyFavorites)
                },
                onDismiss = {
                    onAction(SettingsAction.DismissDialog)
                }
            )
        }

        SettingsDialogState.PURGE_WEB_CONTENT -> {
            SettingsAlertDialog(
                message = stringResource(R.string.purge_cache_dialog_message),
                onConfirm = {
                    onAction(SettingsAction.ConfirmPurgeCache)
                },
                onDismiss = {
                    onAction(SettingsAction.DismissDialog)
                }
            )
        }

        // The dialog's highlighted choice comes from state.isWifiSelected. Picking an option
        // forwards the dialog's value in SelectDataUpdatesOption, and the pick is applied only
        // when ConfirmDataUpdates is sent.
        SettingsDialogState.DATA_UPDATES -> {
            DataUpdateDialog(
                isWifiSelected = state.isWifiSelected,
                onWifiSelected = {
                    onAction(SettingsAction.SelectDataUpdatesOption(it))
                },
                onDismissRequest = {
                    onAction(SettingsAction.DismissDialog)
                },
                onConfirmRequest = {
                    onAction(SettingsAction.ConfirmDataUpdates)
                }
            )
        }

        // The selection is tracked by index in state.widgetUpdateOption. Tapping an option
        // forwards the dialog's index in SelectWidgetsUpdatesOption, and ConfirmWidgetsUpdates
        // applies it.
        SettingsDialogState.WIDGET_UPDATES -> {
            WidgetUpdateDialog(
                optionSelected = state.widgetUpdateOption,
                onOptionSelected = {
                    onAction(SettingsAction.SelectWidgetsUpdatesOption(it))
                },
                onConfirmRequest = {
                    onAction(SettingsAction.ConfirmWidgetsUpdates)
                },
                onDismissRequest = {
                    onAction(SettingsAction.DismissDialog)
                }
            )
        }
    }
}

/**
 * Full-width, start-aligned section header with an 8.dp start inset, so it lines up with the card
 * edges below it. The explicit color, size and weight take precedence over the matching values in
 * titleMedium.
 */
@Composable
fun SettingsSubtitle(text: String, modifier: Modifier = Modifier) {
    Text(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 8.dp),
        text = text,
        color = colorResource(R.color.txt_secondary_light),
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * Renders the screen with a default SettingsState and a no-op onAction, so taps in the preview
 * change nothing and no dialog opens unless the default dialogState selects one.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun SettingsScreenPreview() {
    SettingsScreen(
        state = SettingsState(),
        onAction = {}
    )
}
