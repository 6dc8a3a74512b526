/*
 * Draws a filled Material 3 button that spans the width, with 16 dp side and 4 dp vertical
 * padding. Its colours come from the buttons and txt_primary_light resources, and taps go straight
 * to onClick.
 */
package com.tallevel.noticiasplay.contact.presentation.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** A full-width button of the contact screen. */
@Composable
fun ContactButton(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The caller's modifier comes first, so the full width and padding are added after anything it
    // sets.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.buttons),
            contentColor = colorResource(R.color.txt_primary_light)
        )
    ) {
        Text(text)
    }
}
