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
import com.tallevel.noticiasplay.utilities.GI

/** The widget refresh periods of GI.WIDGET_UPDATE_SETTINGS; a pick is only reported by index. */
@Composable
fun WidgetUpdateDialog(
    optionSelected: Int,
    onOptionSelected: (Int) -> Unit,
    onConfirmRequest: () -> Unit,
    onDismissRequest: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(stringResource(R.string.settings_title_widgets_data)) },
        confirmButton = {
            TextButton(onClick = onConfirmRequest) {
                Text(
                    text = stringResource(R.string.btn_aceptar).uppercase(Locale.ROOT),
                    color = colorResource(R.color.colorAccent),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        },
        text = {
            Column {
                GI.WIDGET_UPDATE_SETTINGS.forEachIndexed { index, option ->
                    Row(
                        modifier = Modifier.selectable(selected = optionSelected == index, onClick = { onOptionSelected(index) }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = optionSelected == index, onClick = { onOptionSelected(index) })
                        Text(option.text)
                    }
                }
            }
        },
        containerColor = colorResource(R.color.bkg_frag_dark),
        titleContentColor = colorResource(R.color.white),
        textContentColor = colorResource(R.color.white)
    )
}
