/*
 * Shows the number as underlined, accent-coloured titleMedium text that reacts to taps.
 */
package com.tallevel.noticiasplay.contact.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** A phone number as a link; a tap only reports it. */
@Composable
fun PhoneNumber(phoneNumber: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes before padding, so the 8 dp around the number are part of the tap area.
    Text(
        text = phoneNumber,
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        color = colorResource(R.color.colorAccent),
        textDecoration = TextDecoration.Underline,
        style = MaterialTheme.typography.titleMedium
    )
}
