/*
 * State of one playlist section (SectionScreen): its notes, the selected note and the columnists
 * the reader follows, which are kept in the FavoriteColumnsRepository.
 */
package com.tallevel.noticiasplay.playlists.presentation.viewModels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.playlists.domain.entities.FavoriteColumn
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Starts from the section, notes and selection it is given; favoriteEditorIds start empty and are
 * filled from the repository stream, which keeps overwriting them for the view model's life.
 */
class SectionViewModel(
    sectionTitle: String,
    audioNotes: List<AudioNote>,
    selectedIndex: Int?,
    private val favoriteColumnsRepository: FavoriteColumnsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        SectionUiState(audioNotes = audioNotes, sectionTitle = sectionTitle, selectedIndex = selectedIndex)
    )
    val uiState: StateFlow<SectionUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            favoriteColumnsRepository.allItemsStream.collect { columns ->
                _uiState.update { state -> state.copy(favoriteEditorIds = columns.map { it.editorId }.toSet()) }
            }
        }
    }

    fun updateSelectedIndex(index: Int) {
        _uiState.update { it.copy(selectedIndex = index) }
    }

    /**
     * Leaves selectedIndex as it was, even if it no longer falls inside the new list.
     */
    fun updateAudioNotes(audioNotes: List<AudioNote>) {
        _uiState.update { it.copy(audioNotes = audioNotes) }
    }

    /**
     * Changes only the in-memory set; nothing is saved, and the next emission from allItemsStream
     * replaces it.
     */
    fun addFavoriteEditorId(editorId: String) {
        _uiState.update { it.copy(favoriteEditorIds = it.favoriteEditorIds + editorId) }
    }

    fun removeFavoriteEditorId(editorId: String) {
        _uiState.update { it.copy(favoriteEditorIds = it.favoriteEditorIds - editorId) }
    }

    /**
     * Persists through the repository; the screen's state then follows through the stream
     * collected in init rather than being changed here.
     */
    suspend fun saveFavoriteColumn(editorId: String) {
        favoriteColumnsRepository.insertItem(FavoriteColumn(editorId = editorId))
    }

    suspend fun removeFavoriteColumn(editorId: String) {
        favoriteColumnsRepository.deleteFavoriteColumn(editorId)
    }

    /**
     * Non-suspending variants for callers outside a coroutine; the work runs in viewModelScope and
     * stops if the view model is cleared.
     */
    fun triggerSaveFavoriteColumn(editorId: String) {
        viewModelScope.launch { saveFavoriteColumn(editorId) }
    }

    fun triggerRemoveFavoriteColumn(editorId: String) {
        viewModelScope.launch { removeFavoriteColumn(editorId) }
    }
}
