/*
 * Full-size screen with an error message and a button to try again.
 */
package com.tallevel.noticiasplay.core.presentation.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Shows the text of the string resource messageId centred above a retry button. The column fills
 * the space it is given, is padded 24dp, keeps 16dp between the two and centres them vertically.
 * Tapping the button only calls onRetry; the caller decides what retrying does.
 */
@Composable
fun ErrorScreen(
    @StringRes messageId: Int,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit
) {
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(messageId), textAlign = TextAlign.Center)
        // The button label is fixed text rather than a string resource, so it does not change with
        // the app's language the way messageId's text does.
        Button(onClick = onRetry) { Text(text = "Reintentar") }
    }
}
