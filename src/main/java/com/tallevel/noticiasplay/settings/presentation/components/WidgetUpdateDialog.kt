/*
 * Radio dialog listing the text of each GI.WIDGET_UPDATE_SETTINGS entry, in that list's order,
 * with the position reported back.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.utilities.GI

/** The widget refresh periods of GI.WIDGET_UPDATE_SETTINGS; a pick is only reported by index. */
@Composable
fun WidgetUpdateDialog(
    optionSelected: Int,
    onOptionSelected: (Int) -> Unit,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit
) {
    // optionSelected is an index into GI.WIDGET_UPDATE_SETTINGS. There is no cancel button, so the
    // dialog closes by accepting or by a dismiss from outside.
    RadioOptionsDialog(
        title = stringResource(R.string.settings_title_widgets_data),
        options = GI.WIDGET_UPDATE_SETTINGS.map { it.text },
        selectedIndex = optionSelected,
        onOptionSelected = onOptionSelected,
        onConfirmRequest = onConfirmRequest,
        onDismissRequest = onDismissRequest,
        hasCancelButton = false
    )
}
