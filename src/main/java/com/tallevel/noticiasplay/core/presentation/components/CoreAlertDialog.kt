/*
 * A confirmation dialog with an optional title, a message and dismiss and confirm buttons.
 * dismissOnBackPress, dismissOnClickOutside and usePlatformDefaultWidth go to the dialog window.
 */
package com.tallevel.noticiasplay.core.presentation.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.DialogProperties

/**
 * A null title leaves the title slot out instead of showing an empty Text.
 */
@Composable
fun CoreAlertDialog(
    title: String?,
    text: String,
    dismissText: String,
    confirmText: String,
    onDismissRequest: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    usePlatformDefaultWidth: Boolean = true
) {
    // Back and outside taps reach onDismissRequest only when their flags are true. The dismiss
    // button calls onDismiss, a separate callback, so the two can act differently. The dialog
    // never closes itself; the caller must stop composing it.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = title?.let { { Text(it) } },
        text = { Text(text) },
        dismissButton = { TextButton(onClick = onDismiss) { Text(dismissText) } },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText) } },
        modifier = modifier,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = usePlatformDefaultWidth
        )
    )
}
