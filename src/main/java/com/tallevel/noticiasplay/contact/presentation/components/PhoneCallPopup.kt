/*
 * Shows a Material 3 alert with the call_question text and call and cancel buttons; it dials
 * nothing itself.
 */
package com.tallevel.noticiasplay.contact.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.tallevel.noticiasplay.R

/** Asks before calling; both buttons only report the choice. */
@Composable
fun PhoneCallPopup(onPhoneCallClick: () -> Unit, onCancelClick: () -> Unit) {
    // Back and outside taps go to onCancelClick through onDismissRequest, and the alert stays up
    // until the caller stops composing it.
    AlertDialog(
        onDismissRequest = onCancelClick,
        text = { Text(stringResource(R.string.call_question)) },
        confirmButton = { TextButton(onClick = onPhoneCallClick) { Text(stringResource(R.string.call)) } },
        dismissButton = { TextButton(onClick = onCancelClick) { Text(stringResource(R.string.cancel)) } }
    )
}
