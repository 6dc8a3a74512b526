/*
 * Lists the duration labels as full-width tappable rows in a titled dialog that has only a cancel
 * button. A tap reports the row's position in options, so the caller maps it back to its own list.
 * Cancel or an outside tap calls onDismiss.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** The duration options as a list; a tap reports the option's index. */
@Composable
fun CustomAlertDurationDialog(options: List<String>, onOptionClick: (Int) -> Unit, onDismiss: () -> Unit) {
    // confirmButton is an empty slot, so there is no apply step: tapping a row is the whole
    // choice, and closing the dialog after it is up to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.duration)) },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            Column {
                // The index counts from 0 in the order of options. For example, with four options,
                // tapping the third row reports 2. An empty list leaves only the title and the
                // cancel button.
                options.forEachIndexed { index, option ->
                    Text(
                        text = option,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onOptionClick(index) }
                            .padding(12.dp)
                    )
                }
            }
        }
    )
}
