/*
 * The playlist ("Escuchar notas"): the sections that have notes to listen to, each as a card that
 * opens to list its notes and queues the whole section or one note; opinion sections list their
 * columns, which open the section screen; the followed columnists ("Columnas Favoritas"). Queued
 * notes play in order through a MediaController bound to PlaylistPlaybackService, and the bottom
 * AudioPlayer shows and drives that player.
 */
package com.tallevel.noticiasplay.playlists

import android.content.ComponentName
import android.os.Bundle
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.core.presentation.components.AudioPlayer
import com.tallevel.noticiasplay.core.presentation.components.CoreTopBar
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.components.OpinionItem
import com.tallevel.noticiasplay.playlists.presentation.components.SectionHeaderListDisplay
import com.tallevel.noticiasplay.playlists.presentation.screens.SectionScreen
import com.tallevel.noticiasplay.playlists.presentation.theme.NoticiasTheme
import com.tallevel.noticiasplay.playlists.presentation.viewModels.HomeUiState
import com.tallevel.noticiasplay.playlists.presentation.viewModels.HomeViewModel
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionViewModel
import com.tallevel.noticiasplay.playlists.services.PlaylistPlaybackService
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity owns the MediaController and feeds player events into HomeViewModel. The Compose
 * tree reads HomeUiState and calls back into play and changeSpeed, or directly into the
 * controller.
 */
class PlaylistActivity : AppCompatActivity() {

    /**
     * The factory lambda runs only when the activity's ViewModelStore has no HomeViewModel yet, so
     * a configuration change reuses the same instance. The cast fails with ClassCastException if
     * the application object is not a MyApplicationContext.
     */
    internal val viewModel: HomeViewModel by viewModels {
        factory { HomeViewModel(applicationContext, (application as MyApplicationContext).container.favoriteColumnsRepository) }
    }

    /**
     * Null until the asynchronous build finishes. Every use goes through ?. or an early return, so
     * taps before the connection do nothing.
     */
    internal var mediaController: MediaController? = null

    /** The section screen on top of the home, with the note to select, or null for the home. */
    private data class OpenSection(val title: String, val isOpinion: Boolean, val selectedIndex: Int?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        /**
         * Starts the connection before setContent. The controller arrives later on the main
         * thread, so the first frames render with no player.
         */
        initializeMediaController()
        setContent {
            val state by viewModel.uiState.collectAsState()
            NoticiasTheme {
                PlaylistContent(state)
            }
        }
    }

    /**
     * Releases a connected controller. If the build is still pending, the listener sees
     * isDestroyed and releases it there instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaController?.release()
    }

    private fun initializeMediaController() {
        val sessionToken = SessionToken(this, ComponentName(this, PlaylistPlaybackService::class.java))
        val controllerFuture = MediaController.Builder(this, sessionToken).buildAsync()
        controllerFuture.addListener({
            // get() does not block here, because the listener runs only once the future is done. A
            // failed build is logged and leaves mediaController null, so the progress loop never
            // starts.
            val controller = try {
                controllerFuture.get()
            } catch (e: Exception) {
                android.util.Log.d("Playlist Playback", "Error: ${e.message}")
                return@addListener
            }
            // Stops a controller that connects after the activity is gone from being stored or
            // leaked.
            if (isDestroyed) {
                controller.release()
                return@addListener
            }
            mediaController = controller
            // onEvents fires after each batch of player events, so metadata, duration and speed
            // are re-read on any change, not only on item transitions.
            controller.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    viewModel.setIsPlayingTo(isPlaying)
                }

                override fun onEvents(player: Player, events: Player.Events) {
                    updateCurrentMediaItem(player)
                }
            })
            // Started only after a controller exists, so the loop always has one to poll.
            startUpdatingProgress()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Does nothing while the player has no current item. Duration is in milliseconds and is not
     * positive when unknown, so 185400 ms becomes 185 s and an unknown duration becomes 0.
     */
    private fun updateCurrentMediaItem(player: Player) {
        val metadata = player.currentMediaItem?.mediaMetadata ?: return
        viewModel.updateCurrentMediaItem(
            index = player.currentMediaItemIndex,
            title = metadata.title?.toString() ?: "",
            section = metadata.albumTitle?.toString() ?: "",
            art = metadata.artworkUri?.toString(),
            duration = if (player.duration > 0) (player.duration / 1000).toInt() else 0
        )
        viewModel.updatePlaybackSpeed(player.playbackParameters.speed)
    }

    /**
     * The loop runs every second until lifecycleScope is cancelled on destroy, including while the
     * activity is stopped. A position of 61999 ms reports 61.
     */
    private fun startUpdatingProgress() {
        lifecycleScope.launch {
            while (true) {
                viewModel.updateCurrentMediaProgress(((mediaController?.currentPosition ?: 0) / 1000).toInt())
                delay(1000)
            }
        }
    }

    /** Queues the notes of a section in the player and plays them in order, from index. */
    internal fun play(sectionTitle: String, notes: List<AudioNote>, index: Int) {
        // A no-op until the controller is connected, so the view model queue is only set when the
        // player will really receive it.
        val controller = mediaController ?: return
        viewModel.setQueue(sectionTitle, notes, index)
        // Replaces the player's whole playlist, starts at index and plays from position 0 ms.
        // Passing an index outside notes is not guarded here.
        controller.setMediaItems(notes.map { it.toMediaItem(sectionTitle) }, index, 0)
        controller.prepare()
        controller.play()
    }

    /**
     * The media id joins mp3Url and title with #. albumTitle carries the section title, which
     * updateCurrentMediaItem reads back as the section. An empty prevUrl gives no artwork.
     */
    private fun AudioNote.toMediaItem(sectionTitle: String): MediaItem =
        MediaItem.Builder()
            .setMediaId(mp3Url + "#" + title)
            .setUri(mp3Url)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(subtitle)
                    .setAlbumTitle(sectionTitle)
                    .setArtworkUri(if (prevUrl.isNotEmpty()) android.net.Uri.parse(prevUrl) else null)
                    .build()
            ).build()

    private fun changeSpeed() {
        val controller = mediaController ?: return
        val speeds = listOf(1f, 1.25f, 1.5f, 2f, 0.75f)
        // Cycles through the list. At 1.5 the index is 2 and the next speed is 2. At 0.75 the
        // index is (4+1)%5=0 and the next speed is 1. A speed not in the list gives indexOf -1, so
        // the next speed is list[0] = 1.
        val next = speeds[(speeds.indexOf(controller.playbackParameters.speed) + 1) % speeds.size]
        controller.setPlaybackSpeed(next)
        // Updates the view model at once instead of waiting for the next onEvents to report the
        // new speed.
        viewModel.updatePlaybackSpeed(next)
    }

    @Composable
    private fun PlaylistContent(state: HomeUiState) {
        // remember keeps the open section across recompositions but not across a configuration
        // change, after which the home shows again.
        var openSection by remember { mutableStateOf<OpenSection?>(null) }
        // Enabled only while a section is open, so back returns to the home. Otherwise the default
        // back finishes the activity.
        BackHandler(enabled = openSection != null) { openSection = null }
        val favoritesTitle = stringResource(R.string.favorite_columns)

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            val section = openSection
            if (section != null) {
                // The favorites screen is chosen by comparing titles with the localized string. An
                // unknown section title yields an empty note list.
                val notes = if (section.title == favoritesTitle) state.favoriteNotes
                else state.sections.firstOrNull { it.title == section.title }?.audioNotes.orEmpty()
                // The key includes selectedIndex, so opening the same section at another note
                // creates a new SectionViewModel. The instances live in the activity's store until
                // it finishes.
                val sectionViewModel: SectionViewModel = viewModel(
                    key = "${section.title}#${section.selectedIndex}",
                    factory = factory {
                        SectionViewModel(
                            section.title,
                            notes,
                            section.selectedIndex,
                            (application as MyApplicationContext).container.favoriteColumnsRepository
                        )
                    }
                )
                // The factory's notes apply only when the view model is created, so fresh notes
                // are pushed on every composition into a reused instance.
                sectionViewModel.updateAudioNotes(notes)
                SectionScreen(
                    isOpinionSection = section.isOpinion,
                    viewModel = sectionViewModel,
                    isReproducingNoteInSection = state.queuedSection == section.title,
                    currentMediaItemArt = state.currentMediaItemArt,
                    currentMediaItemTitle = state.currentMediaItemTitle,
                    bottomPadding = if (state.queue.isEmpty()) 0 else 160,
                    listState = rememberLazyListState(),
                    onNavigateBack = { openSection = null },
                    onPlay = { list, index -> play(section.title, list, index) }
                )
            } else {
                PlaylistHome(
                    state = state,
                    favoritesTitle = favoritesTitle,
                    onOpenSection = { title, isOpinion, index -> openSection = OpenSection(title, isOpinion, index) }
                )
            }

            // Drawn after the screen content inside the Box, so it sits over the bottom of the
            // list rather than beside it.
            if (state.queue.isNotEmpty()) {
                AudioPlayer(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    isPlaying = state.isPlaying,
                    isPreviousEnabled = state.playIndex > 0,
                    isNextEnabled = state.playIndex < state.queue.size - 1,
                    title = state.currentMediaItemTitle,
                    duration = state.duration,
                    progress = state.progress,
                    playbackSpeed = state.playbackSpeed,
                    queuePosition = state.playIndex + 1,
                    queueLength = state.queue.size,
                    onPause = { mediaController?.pause() },
                    onResume = { mediaController?.play() },
                    onPlayNext = { mediaController?.seekToNextMediaItem() },
                    onPlayPrevious = { mediaController?.seekToPreviousMediaItem() },
                    onSeekTo = { mediaController?.seekTo((it * 1000).toLong()) },
                    onChangePlaybackSpeed = { changeSpeed() },
                    onOpenList = {},
                    onClosePlayer = {},
                )
            }
        }
    }

    @Composable
    private fun PlaylistHome(
        state: HomeUiState,
        favoritesTitle: String,
        onOpenSection: (String, Boolean, Int?) -> Unit
    ) {
        Column {
            // Back from the home finishes the activity instead of popping a screen.
            CoreTopBar(title = stringResource(R.string.playlist_title), onNavigateBack = { finish() })
            // The spinner sits above the list, and the list still renders below it while loading.
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(32.dp)
                )
            }
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                item {
                    // The header opens the favorites with no note selected, while each favorite
                    // row opens the same screen with its own index.
                    SectionTitle(favoritesTitle) { onOpenSection(favoritesTitle, false, null) }
                }
                itemsIndexed(state.favoriteNotes) { index, note ->
                    OpinionItem(note.title, note.subtitle, note.prevUrl, { onOpenSection(favoritesTitle, false, index) })
                }
                // Opinion sections render as a title plus one row per note that opens the section
                // screen. Other sections render as a single collapsible card whose buttons queue
                // notes directly.
                state.sections.forEach { section ->
                    if (section.isOpinion) {
                        item {
                            SectionTitle(section.title) { onOpenSection(section.title, true, null) }
                        }
                        itemsIndexed(section.audioNotes) { index, note ->
                            OpinionItem(note.title, note.subtitle, note.prevUrl, { onOpenSection(section.title, true, index) })
                        }
                    } else {
                        item {
                            // A card is expanded only when its title equals expandedSection, so at
                            // most one card is expanded, and clicking toggles it through the view
                            // model.
                            SectionHeaderListDisplay(
                                title = section.title,
                                articles = section.audioNotes.map { it.title },
                                currentMediaItemTitle = state.currentMediaItemTitle,
                                currentMediaItemSection = state.currentMediaItemSection,
                                modifier = Modifier.padding(8.dp),
                                isCollapsed = state.expandedSection != section.title,
                                isQueued = state.queuedSection == section.title,
                                articlesQueuedStates = section.audioNotes.map {
                                    // A note is marked queued only if its section is the one
                                    // queued and the queue contains an equal AudioNote.
                                    state.queuedSection == section.title && state.queue.contains(it)
                                },
                                onClick = { viewModel.toggleSection(section.title) },
                                onQueue = { play(section.title, section.audioNotes, 0) },
                                onQueueNote = { index -> play(section.title, section.audioNotes, index) },
                            )
                        }
                    }
                }
                // A trailing spacer with the same 160 dp the player covers, so the last card can
                // scroll above it.
                item {
                    androidx.compose.foundation.layout.Spacer(
                        modifier = Modifier.padding(bottom = if (state.queue.isEmpty()) 0.dp else 160.dp)
                    )
                }
            }
        }
    }

    @Composable
    private fun SectionTitle(title: String, onClick: () -> Unit) {
        Text(
            text = title,
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(16.dp)
        )
    }

    /**
     * Ignores modelClass and casts whatever the lambda builds. A caller asking for a different
     * type gets no error here, only when the result is used as that type.
     */
    private fun <T : ViewModel> factory(create: () -> T) = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <V : ViewModel> create(modelClass: Class<V>): V = create() as V
    }
}
