/*
 * State of the latest notes list: loading, the notes newest first, or an error the screen offers
 * to retry.
 */
package com.tallevel.noticiasplay.loMasVisto.ui

import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem

sealed interface LoUltimoDownloadUiState {
    data class Success(val notes: List<LoMasVistoItem>) : LoUltimoDownloadUiState
    object Error : LoUltimoDownloadUiState
    object Loading : LoUltimoDownloadUiState
}
