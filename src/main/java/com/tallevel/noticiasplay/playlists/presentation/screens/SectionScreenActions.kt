/*
 * What SectionScreen does on a tap: select the note and hand the section's notes to onPlay from
 * that note; follow or unfollow a columnist; scroll to the selected note (the header is item 0).
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

import androidx.compose.foundation.lazy.LazyListState
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionUiState
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionViewModel

suspend fun scrollToSelectedNote(listState: LazyListState, uiState: SectionUiState) {
    uiState.selectedIndex?.let { index ->
        if (index < uiState.audioNotes.size) listState.scrollToItem(index + 1)
    }
}

fun onNoteClick(
    viewModel: SectionViewModel,
    index: Int,
    onPlay: (List<AudioNote>, Int) -> Unit,
    uiState: SectionUiState
) {
    viewModel.updateSelectedIndex(index)
    onPlay(uiState.audioNotes, index)
}

fun onOpinionNoteClick(
    viewModel: SectionViewModel,
    index: Int,
    onPlay: (List<AudioNote>, Int) -> Unit,
    uiState: SectionUiState
) {
    viewModel.updateSelectedIndex(index)
    onPlay(uiState.audioNotes, index)
}

suspend fun addFavoriteOpinionEditor(viewModel: SectionViewModel, note: AudioNote) {
    note.editorId?.let { viewModel.saveFavoriteColumn(it) }
}

suspend fun removeFavoriteOpinionEditor(viewModel: SectionViewModel, note: AudioNote) {
    note.editorId?.let { viewModel.removeFavoriteColumn(it) }
}
