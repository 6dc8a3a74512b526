/*
 * Settings dialogs built on one radio-list AlertDialog, RadioOptionsDialog, with ButtonLabel
 * styling its buttons. DataUpdateDialog turns the Wi-Fi choice into index 0 or 1 and turns a
 * picked index back into a Boolean. The caller owns the selection: tapping a row only calls
 * onOptionSelected, and the marked radio moves only when the caller passes a new selectedIndex.
 */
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
    // Index 0 is Wi-Fi only and index 1 is data and Wi-Fi. So isWifiSelected = false marks the
    // second row, tapping row 0 reports true, and tapping row 1 reports false.
    RadioOptionsDialog(
        title = stringResource(R.string.settings_title_background_data),
        options = listOf(stringResource(R.string.wifi_only), stringResource(R.string.data_and_wifi)),
        selectedIndex = if (isWifiSelected) 0 else 1,
        onOptionSelected = { onWifiSelected(it == 0) },
        onConfirmRequest = onConfirmRequest,
        onDismissRequest = onDismissRequest,
        hasCancelButton = true
    )
}

/** The settings dialog with a radio list: a pick is only reported by index, accept applies it. */
@Composable
internal fun RadioOptionsDialog(
    title: String,
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (Int) -> Unit,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    hasCancelButton: Boolean
) {
    // Tapping outside the dialog, back, and Cancel all call onDismissRequest; only the accept
    // button calls onConfirmRequest. With hasCancelButton false there is no Cancel button, so the
    // dialog closes only by accepting or by a dismiss from outside.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        confirmButton = {
            TextButton(onClick = onConfirmRequest) { ButtonLabel(R.string.btn_aceptar) }
        },
        dismissButton = if (hasCancelButton) {
            { TextButton(onClick = onDismissRequest) { ButtonLabel(R.string.btn_cancelar) } }
        } else null,
        text = {
            Column {
                // A selectedIndex outside 0 until options.size matches no index, so no row shows
                // as selected.
                options.forEachIndexed { index, option ->
                    Row(
                        modifier = Modifier.selectable(selected = selectedIndex == index, onClick = { onOptionSelected(index) }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The row and its radio button report the same index, so a tap on the text
                        // or on the circle selects that option.
                        RadioButton(selected = selectedIndex == index, onClick = { onOptionSelected(index) })
                        Text(option)
                    }
                }
            }
        },
        containerColor = colorResource(R.color.bkg_frag_dark),
        titleContentColor = colorResource(R.color.white),
        textContentColor = colorResource(R.color.white)
    )
}

/**
 * Label for the accept and cancel buttons. label is a string resource id; its text is upper-cased
 * with Locale.ROOT, so the result doesn't follow the device language's casing rules.
 */
@Composable
private fun ButtonLabel(label: Int) {
    Text(
        text = stringResource(label).uppercase(Locale.ROOT),
        color = colorResource(R.color.colorAccent),
        style = MaterialTheme.typography.labelLarge
    )
}
