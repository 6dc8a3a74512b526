/*
 * Full-size screen with a centred progress indicator, shown while content loads.
 */
package com.tallevel.noticiasplay.core.presentation.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * Fills the space the caller's modifier allows and centres an indeterminate
 * CircularProgressIndicator in it. fillMaxSize is chained after the caller's modifier, so that
 * modifier can limit or pad the space.
 */
@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
