/*
 * Shows a yes/no confirmation dialog with a message from the caller, light text on a dark
 * container. The confirm button calls onConfirm. The "No" button, a back press and a tap outside
 * all call onDismiss. The dialog stays on screen for as long as it is composed, so callers must
 * stop composing it from inside these callbacks to close it.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.DialogProperties

import com.tallevel.noticiasplay.R

@Composable
fun SettingsAlertDialog(message: String, onConfirm: () -> Unit, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // Because back press and outside taps are enabled, they go through onDismissRequest and act
    // exactly like pressing "No".
    val dialogProperties = DialogProperties(
        dismissOnBackPress = true,
        dismissOnClickOutside = true,
        usePlatformDefaultWidth = true,
    )
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(text = stringResource(R.string.si))
            }
        },
        modifier = modifier,
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "No")
            }
        },
        text = {
               Text(text = message, style = MaterialTheme.typography.bodyLarge)
        },
        containerColor = colorResource(R.color.bkg_frag_dark),
        textContentColor = colorResource(R.color.white),
        properties = dialogProperties
    )
}

@Preview
@Composable
private fun SettingsAlertDialogPreview(){
    // Renders the settings_confirm_eliminar_archivos message with no-op callbacks, so neither
    // button does anything in the preview.
    SettingsAlertDialog(stringResource(R.string.settings_confirm_eliminar_archivos), {}, {})
}
