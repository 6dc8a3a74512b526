/*
 * State of the most viewed list: loading, the notes in rank order, or an error the screen offers
 * to retry.
 */
package com.tallevel.noticiasplay.loMasVisto.ui

import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem

sealed interface LoMasVistoDownloadUiState {
    data class Success(val notes: List<LoMasVistoItem>) : LoMasVistoDownloadUiState
    object Error : LoMasVistoDownloadUiState
    object Loading : LoMasVistoDownloadUiState
}
