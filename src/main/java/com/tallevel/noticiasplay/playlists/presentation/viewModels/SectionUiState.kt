package com.tallevel.noticiasplay.playlists.presentation.viewModels

import com.tallevel.noticiasplay.playlists.domain.models.AudioNote

/** One playlist section on screen: its notes, which one is selected and the followed editors. */
data class SectionUiState(
    val audioNotes: List<AudioNote> = emptyList(),
    val sectionTitle: String = "",
    val selectedIndex: Int? = null,
    val favoriteEditorIds: Set<String> = emptySet(),
)
