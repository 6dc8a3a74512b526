/*
 * Shown when the list could not be downloaded: a message and a button that loads it again.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.screens.ErrorScreen

@Composable
fun LoMasVistoErrorScreen(
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit
) {
    ErrorScreen(
        messageId = R.string.lo_mas_visto_error,
        modifier = modifier.padding(contentPadding),
        onRetry = onRetry
    )
}
