/*
 * State of the playlist home (PlaylistActivity): the sections that have notes to listen to, read
 * from each section's feed; the columnists the reader follows; what is queued in the player and
 * what it is playing.
 */
package com.tallevel.noticiasplay.playlists.presentation.viewModels

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.noticiasplay.articles.data.Articulo
import com.tallevel.noticiasplay.articles.data.ArticuloAudio
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.articles.data.ArticuloOpinion
import com.tallevel.noticiasplay.articles.data.parser.ArticuloParser
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.domain.repositories.FavoriteColumnsRepository
import com.tallevel.noticiasplay.utilities.Config
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/** A section of the playlist; opinion sections list columns by their editor. */
data class PlaylistSection(
    val title: String,
    val audioNotes: List<AudioNote>,
    val isOpinion: Boolean,
)

/**
 * Home screen state, replaced as a whole on every change; isLoading stays true until the section
 * load stores its list, even an empty one. favoriteNotes is a getter recomputed on each read: with
 * followed ids {"7"} and an opinion section holding notes by editors "7", "9" and none, it yields
 * only the "7" note.
 */
data class HomeUiState(
    val isLoading: Boolean = true,
    val sections: List<PlaylistSection> = emptyList(),
    val favoriteEditorIds: Set<String> = emptySet(),
    val expandedSection: String? = null,
    val queuedSection: String? = null,
    val queue: List<AudioNote> = emptyList(),
    val playIndex: Int = 0,
    val isPlaying: Boolean = false,
    val currentMediaItemTitle: String = "",
    val currentMediaItemSection: String = "",
    val currentMediaItemArt: String? = null,
    val duration: Int = 0,
    val progress: Int = 0,
    val playbackSpeed: Float = 1f,
) {
    /** The followed columnists' notes, from every opinion section. */
    val favoriteNotes: List<AudioNote>
        get() = sections.filter { it.isOpinion }.flatMap { it.audioNotes }
            .filter { it.editorId != null && favoriteEditorIds.contains(it.editorId) }
}

class HomeViewModel(
    private val context: Context,
    private val favoriteColumnsRepository: FavoriteColumnsRepository,
) : ViewModel() {

    /**
     * Every change goes through update, which applies each change atomically, so writes from the
     * two init coroutines and the public setters never drop one another's fields.
     */
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Two independent coroutines start here: one follows the repository for the life of the view
     * model, and the other loads sections once off the main thread; neither waits for the other.
     */
    init {
        viewModelScope.launch {
            favoriteColumnsRepository.allItemsStream.collect { columns ->
                _uiState.update { state -> state.copy(favoriteEditorIds = columns.map { it.editorId }.toSet()) }
            }
        }
        viewModelScope.launch {
            // loadSections makes blocking network calls, so it runs on Dispatchers.IO.
            val sections = withContext(Dispatchers.IO) { loadSections() }
            _uiState.update { it.copy(isLoading = false, sections = sections) }
        }
    }

    private fun loadSections(): List<PlaylistSection> {
        val dm = Utils.getDataManager(context)
        val opinionId = dm.getConfig(Config.ID_PORTADA_OPINION)
        // A section is kept only if its feedUrl starts with "http", its feed downloads and parses,
        // and at least one article has an mp3; it counts as opinion when its id, as a string,
        // equals the config value for ID_PORTADA_OPINION.
        return dm.getSecciones()
            .filter { it.feedUrl?.startsWith("http") == true }
            .mapNotNull { seccion ->
                val articles = ArrayList<ArticuloBase>()
                try {
                    ArticuloParser(context, null, articles, null, null, seccion.id).parse(get(seccion.feedUrl))
                } catch (e: Exception) {
                    // A failed download or parse drops only this section; the others still load.
                    return@mapNotNull null
                }
                val notes = articles.mapNotNull { it.toAudioNote() }
                if (notes.isEmpty()) null
                else PlaylistSection(seccion.nombre ?: "", notes, seccion.id.toString() == opinionId)
            }
    }

    /**
     * Synchronous OkHttp call; use closes the response, and a null body throws, which the caller's
     * catch turns into a dropped section.
     */
    private fun get(url: String): String =
        HttpClient().client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }

    /**
     * Only Articulo, ArticuloOpinion and ArticuloAudio carry an mp3Url; other types and a null or
     * empty url give null, so the article is skipped. The subtitle prefers autor, then resumen,
     * then an empty string, and only opinion articles get an editorId.
     */
    private fun ArticuloBase.toAudioNote(): AudioNote? {
        val mp3Url = when (this) {
            is Articulo -> mp3Url
            is ArticuloOpinion -> mp3Url
            is ArticuloAudio -> mp3Url
            else -> null
        }
        if (mp3Url.isNullOrEmpty()) return null
        return AudioNote(
            title = titulo ?: "",
            subtitle = autor ?: resumen ?: "",
            prevUrl = imagenUrl ?: "",
            editorId = (this as? ArticuloOpinion)?.idEditorialista,
            mp3Url = mp3Url,
        )
    }

    fun toggleSection(title: String) {
        // Only one section is expanded at a time: with A expanded, toggling A collapses it and
        // toggling B expands B instead.
        _uiState.update { it.copy(expandedSection = if (it.expandedSection == title) null else title) }
    }

    fun setQueue(sectionTitle: String, notes: List<AudioNote>, index: Int) {
        // Replaces the queue and its section in one step; playIndex starts at the note the user
        // chose.
        _uiState.update { it.copy(queuedSection = sectionTitle, queue = notes, playIndex = index) }
    }

    fun updateCurrentMediaItem(index: Int, title: String, section: String, art: String?, duration: Int) {
        _uiState.update {
            it.copy(
                playIndex = index,
                currentMediaItemTitle = title,
                currentMediaItemSection = section,
                currentMediaItemArt = art,
                duration = duration
            )
        }
    }

    fun setIsPlayingTo(isPlaying: Boolean) {
        _uiState.update { it.copy(isPlaying = isPlaying) }
    }

    fun updateCurrentMediaProgress(progress: Int) {
        _uiState.update { it.copy(progress = progress) }
    }

    fun updatePlaybackSpeed(speed: Float) {
        _uiState.update { it.copy(playbackSpeed = speed) }
    }
}
