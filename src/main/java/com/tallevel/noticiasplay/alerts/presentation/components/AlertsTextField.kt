/*
 * Wraps an outlined text field that fills the width, keeps the primary text colour whether focused
 * or not, and uses the primary colour for the focused border.
 */
package com.tallevel.noticiasplay.alerts.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.tallevel.noticiasplay.R

/** A one-line text field; it shows value and only reports what is typed. */
@Composable
fun AlertsTextField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // The field shows only value, so the caller must pass each new string back through value or
    // typing will not appear. singleLine keeps the text on one horizontally scrolling line.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier.fillMaxWidth(),
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = colorResource(R.color.txt_primary_light),
            unfocusedTextColor = colorResource(R.color.txt_primary_light),
            focusedBorderColor = colorResource(R.color.colorPrimary)
        )
    )
}
