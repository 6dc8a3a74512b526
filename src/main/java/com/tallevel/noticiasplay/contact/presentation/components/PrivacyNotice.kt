/*
 * Shows the privacy_notice string as underlined white labelMedium text. It opens nothing itself
 * and only calls onClick.
 */
package com.tallevel.noticiasplay.contact.presentation.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R

/** The privacy notice link at the foot of the contact screen. */
@Composable
fun PrivacyNotice(modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes before padding, so the 8 dp margin around the text also receives taps.
    Text(
        text = stringResource(R.string.privacy_notice),
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(8.dp),
        color = colorResource(R.color.white),
        textDecoration = TextDecoration.Underline,
        style = MaterialTheme.typography.labelMedium
    )
}
