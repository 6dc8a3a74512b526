/*
 * Renders a section's audio notes as a lazy column whose scroll state belongs to the caller. The
 * header shows a card with artwork for the section, or an empty-state message when there are no
 * notes. Each note then appears either as an opinion row with an editor star or as a plain note
 * row. The row type and the selection rule depend on isOpinionSection and on whether the section
 * title equals "Columnas Favoritas". Playback and favorites go out through onPlay and the view
 * model.
 */
package com.tallevel.noticiasplay.playlists.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.components.ExpandedNoteItem
import com.tallevel.noticiasplay.playlists.presentation.components.NoteInSection
import com.tallevel.noticiasplay.playlists.presentation.components.OpinionNoteInSection
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionUiState
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionViewModel

import kotlinx.coroutines.launch

@Composable
fun SectionScreen(
    isOpinionSection: Boolean,
    viewModel: SectionViewModel,
    isReproducingNoteInSection: Boolean,
    currentMediaItemArt: String?,
    currentMediaItemTitle: String?,
    bottomPadding: Int,
    listState: LazyListState,
    onNavigateBack: () -> Unit,
    onPlay: (List<AudioNote>, Int) -> Unit
) {
    // collectAsState recomposes the screen on every uiState emission, so the header and the rows
    // always read the latest selection and favorites.
    val uiState: SectionUiState by viewModel.uiState.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    // Because it is keyed on Unit, this effect runs only once, when the screen enters composition,
    // so the scroll uses the uiState read at that first composition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            scrollToSelectedNote(listState, uiState)
        }
    }

    LazyColumn(
        state = listState,
        modifier = Modifier.navigationBarsPadding()
    ) {
        item {
            if (uiState.audioNotes.isNotEmpty()) {
                // For the favorites title, the header art follows the playing item while a
                // selection exists and otherwise falls back to the first note's preview. Other
                // sections show the selected note's preview, or note 0 when nothing is selected.
                val imageUrl = if (uiState.sectionTitle == "Columnas Favoritas") {
                    if (uiState.selectedIndex != null) {
                        currentMediaItemArt
                    } else {
                        uiState.audioNotes[0].prevUrl
                    }
                } else {
                    // This assumes that a non-null selectedIndex is a valid position in
                    // audioNotes; for example, with three notes and selectedIndex 1, the second
                    // note's prevUrl is shown.
                    uiState.audioNotes[uiState.selectedIndex ?: 0].prevUrl
                }
                // Tapping the header always starts from the first note: it stores selection 0 in
                // the view model and then hands the whole list to onPlay.
                ExpandedNoteItem(
                    url = imageUrl,
                    title = uiState.sectionTitle,
                    onBack = onNavigateBack,
                    onClick = {
                        viewModel.updateSelectedIndex(0)
                        onPlay(uiState.audioNotes, 0)
                    }
                )
            } else {
                // The empty state is shown only when audioNotes is empty, and its second line ends
                // with an outlined star icon.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 64.dp)
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(R.string.no_favorite_columns_line1),
                        color = MaterialTheme.colorScheme.secondary,
                        textAlign = TextAlign.Center,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(R.string.no_favorite_columns_line2),
                            color = MaterialTheme.colorScheme.secondary,
                            textAlign = TextAlign.Center,
                        )
                        Icon(
                            modifier = Modifier.padding(start = 2.dp),
                            painter = painterResource(R.drawable.ic_star_outline),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.secondary
                        )
                    }
                }
            }
        }
        itemsIndexed(uiState.audioNotes) { index, note ->
            if (isOpinionSection || uiState.sectionTitle == "Columnas Favoritas") {
                // A row is highlighted only while isReproducingNoteInSection is true. Opinion
                // sections match the row by position, while the favorites list matches it by title
                // against the currently playing item.
                val isSelected = if (isReproducingNoteInSection) {
                    if (isOpinionSection) {
                        uiState.selectedIndex == index
                    } else {
                        // A null selectedIndex becomes 1000 here. With five notes that gives
                        // false, and any index at or beyond the list size also gives false, so
                        // only an in-range selection reaches the title comparison.
                        if ((uiState.selectedIndex ?: 1000) >= uiState.audioNotes.size) {
                            false
                        } else {
                            currentMediaItemTitle == note.title
                        }
                    }
                } else {
                    false
                }
                OpinionNoteInSection(
                    title = note.title,
                    snippet = note.subtitle,
                    isSelected = isSelected,
                    isFavoriteEditor = uiState.favoriteEditorIds.contains(note.editorId),
                    onClick = {
                        onOpinionNoteClick(
                            viewModel = viewModel,
                            index = index,
                            onPlay = onPlay,
                            uiState = uiState
                        )
                    },
                    showStar = !isOpinionSection,
                    onAddOpinionEditor = {
                        if (!isOpinionSection) {
                            // The star does nothing for a note without an editorId. Otherwise the
                            // id is first added to the view model's favorites, and then the view
                            // model is asked to save the favorite column.
                            if (note.editorId != null) {
                                viewModel.addFavoriteEditorId(note.editorId)
                                viewModel.triggerSaveFavoriteColumn(note.editorId)
                            }
                        } else {
                            // Opinion sections record the id the same way but persist it by
                            // running addFavoriteOpinionEditor in the screen's coroutine scope, so
                            // it never blocks the click handler.
                            if (note.editorId != null) {
                                viewModel.addFavoriteEditorId(note.editorId)
                                coroutineScope.launch {
                                    addFavoriteOpinionEditor(viewModel, note)
                                }
                            }
                        }
                    },
                    onRemoveOpinionEditor = {
                        if (!isOpinionSection) {
                            // Removal mirrors adding: the id leaves the view model's set first,
                            // and then the removal is triggered directly here or launched through
                            // removeFavoriteOpinionEditor for opinion sections.
                            if (note.editorId != null) {
                                viewModel.removeFavoriteEditorId(note.editorId)
                                viewModel.triggerRemoveFavoriteColumn(note.editorId)
                            }
                        } else {
                            if (note.editorId != null) {
                                viewModel.removeFavoriteEditorId(note.editorId)
                                coroutineScope.launch {
                                    removeFavoriteOpinionEditor(viewModel, note)
                                }
                            }
                        }
                    },
                )
            } else {
                // Plain rows highlight purely by index, so a selection outside the list matches no
                // row.
                val isSelected = if (isReproducingNoteInSection) {
                    uiState.selectedIndex == index
                } else {
                    false
                }
                NoteInSection(
                    note = note,
                    isSelected = isSelected,
                    onClick = {
                        onNoteClick(
                            viewModel = viewModel,
                            index = index,
                            onPlay = onPlay,
                            uiState = uiState
                        )
                    },
                )
            }
        }
        // The trailing spacer adds bottomPadding dp below the last row.
        item {
            Spacer(
                modifier = Modifier.padding(bottom = bottomPadding.dp)
            )
        }
    }
}
