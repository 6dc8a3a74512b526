/*
 * Renders a notes screen from an untyped state object that may belong to either of two download
 * state families. It shows a loading screen while loading, a grid of notes on success, and an
 * error screen with retry for anything else.
 */
package com.tallevel.noticiasplay.loMasVisto.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.tallevel.noticiasplay.core.presentation.screens.LoadingScreen
import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem
import com.tallevel.noticiasplay.loMasVisto.ui.LoMasVistoDownloadUiState
import com.tallevel.noticiasplay.loMasVisto.ui.LoUltimoDownloadUiState

@Composable
fun LoMasVistoScreen(
    uiState: Any,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier,
    windowSize: WindowWidthSizeClass,
    onOpenNote: (item: LoMasVistoItem, list: List<LoMasVistoItem>) -> Unit,
    onRetry: () -> Unit
) {
    // Either family's loading state is handled here first, so the when below only ever sees
    // success states or other values.
    if (uiState is LoMasVistoDownloadUiState.Loading || uiState == LoUltimoDownloadUiState.Loading) {
        LoadingScreen()
    } else {
        // Both success types feed the same grid. Any other value, including unknown types, falls
        // to the error screen, whose retry calls onRetry.
        when (uiState) {
            is LoMasVistoDownloadUiState.Success -> LoMasVistoGrid(
                notes = uiState.notes,
                modifier = modifier,
                contentPadding = contentPadding,
                windowSizeClass = windowSize,
                onOpenNote  = onOpenNote
            )

            is LoUltimoDownloadUiState.Success -> LoMasVistoGrid(
                notes = uiState.notes,
                modifier = modifier,
                contentPadding = contentPadding,
                windowSizeClass = windowSize,
                onOpenNote = onOpenNote
            )

            else -> LoMasVistoErrorScreen(contentPadding, onRetry = onRetry)
        }
    }
}
