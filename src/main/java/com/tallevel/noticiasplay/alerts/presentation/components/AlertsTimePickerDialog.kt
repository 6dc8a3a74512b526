/*
 * Shows a 24-hour time picker in a dialog. Apply passes the picker's current hour and minute to
 * onConfirm, while cancel and an outside tap both call onDismiss.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.tallevel.noticiasplay.R

/** A 24-hour time picker; apply reports the hour and minute picked. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlertsTimePickerDialog(onDismiss: () -> Unit, onConfirm: (Int, Int) -> Unit) {
    // The state is remembered across recompositions, so a half-picked time survives redraws while
    // the dialog is shown. No initial time is passed, so the picker starts at the defaults of
    // rememberTimePickerState.
    val pickerState = rememberTimePickerState(is24Hour = true)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(pickerState.hour, pickerState.minute) }) {
                // Apply does not close the dialog by itself; the caller must stop showing it after
                // onConfirm.
                Text(stringResource(R.string.apply))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
        },
        text = { TimePicker(state = pickerState) }
    )
}
