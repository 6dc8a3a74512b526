package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import com.tallevel.noticiasplay.R
import java.util.Locale

/** Wi-Fi only or data and Wi-Fi; a pick is only reported, accept applies it. */
@Composable
fun DataUpdateDialog(
    isWifiSelected: Boolean,
    onWifiSelected: (Boolean) -> Unit,
    onDismissRequest: () -> Unit,
    onConfirmRequest: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(R.string.settings_title_background_data)) },
        confirmButton = {
            TextButton(onClick = onConfirmRequest) {
                Text(
                    text = stringResource(R.string.btn_aceptar).uppercase(Locale.ROOT),
                    color = colorResource(R.color.colorAccent),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                Text(
                    text = stringResource(R.string.btn_cancelar).uppercase(Locale.ROOT),
                    color = colorResource(R.color.colorAccent),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        },
        text = {
            Column {
                listOf(true to R.string.wifi_only, false to R.string.data_and_wifi).forEach { (wifi, label) ->
                    Row(
                        modifier = Modifier.selectable(selected = isWifiSelected == wifi, onClick = { onWifiSelected(wifi) }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = isWifiSelected == wifi, onClick = { onWifiSelected(wifi) })
                        Text(stringResource(label))
                    }
                }
            }
        },
        containerColor = colorResource(R.color.bkg_frag_dark),
        titleContentColor = colorResource(R.color.white),
        textContentColor = colorResource(R.color.white)
    )
}
