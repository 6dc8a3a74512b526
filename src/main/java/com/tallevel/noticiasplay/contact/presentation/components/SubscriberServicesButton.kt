/*
 * Draws an outlined, full-width button with 16 dp side and 8 dp vertical padding, whose label
 * colour comes from a resource id.
 */
package com.tallevel.noticiasplay.contact.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

/** The account button: its text in the colour colorRes. */
@Composable
fun SubscriberServicesButton(text: String, colorRes: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // colorRes must be a colour resource id, since colorResource resolves it when the button
        // composes.
        Text(text = text, color = colorResource(colorRes))
    }
}
