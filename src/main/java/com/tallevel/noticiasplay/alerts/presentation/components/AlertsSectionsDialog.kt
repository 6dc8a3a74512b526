/*
 * Shows a dialog that lists sections as filter chips in a wrapping row that scrolls vertically.
 * Each chip shows as selected when its section.toggled is set. Taps on a chip, on cancel or on
 * apply, and outside taps, all go straight to the caller's lambdas. The dialog keeps no state of
 * its own, so what it shows changes only when the caller passes a new sections list.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.alerts.presentation.alerts_configuration.models.SectionAlert

/** The sections as chips; a chip tap, dismiss and apply are only reported. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AlertsSectionsDialog(
    sections: List<SectionAlert>,
    onChipClick: (SectionAlert) -> Unit,
    onDismiss: () -> Unit,
    onApply: () -> Unit
) {
    // An outside tap and the cancel button both call onDismiss, so the caller cannot tell them
    // apart. Only the apply button calls onApply, and the dialog stays open until the caller stops
    // showing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.section)) },
        confirmButton = { TextButton(onClick = onApply) { Text(stringResource(R.string.apply)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            FlowRow(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Chips follow the order of sections. A tap does not flip the chip on screen: it
                // stays as it is until the caller passes a list in which that section's toggled
                // has changed. An empty list shows an empty row.
                sections.forEach { section ->
                    FilterChip(
                        selected = section.toggled,
                        onClick = { onChipClick(section) },
                        label = { Text(section.name) },
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }
            }
        }
    )
}
