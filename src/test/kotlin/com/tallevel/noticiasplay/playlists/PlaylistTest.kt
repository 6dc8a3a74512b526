package com.tallevel.noticiasplay.playlists

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.playlists.AudioTestSupport.click
import com.tallevel.noticiasplay.playlists.data.PrefsFavoriteColumnsRepository
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.screens.SectionScreen
import com.tallevel.noticiasplay.playlists.presentation.viewModels.HomeUiState
import com.tallevel.noticiasplay.playlists.presentation.viewModels.PlaylistSection
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionViewModel
import com.tallevel.noticiasplay.playlists.services.PlaylistPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PlaylistTest {

    /**
     * JUnit creates a new instance for every test, so each test starts its own server.
     */
    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    @Test
    fun markingAColumnistFavouriteListsItUnderFavouriteColumns() {
        val repository = PrefsFavoriteColumnsRepository(TestApp.app)
        val column = AudioNote("La ciudad que queremos", "Marta Ruiz", "", "Marta Ruiz", server.baseUrl + "audio/nota.wav")
        // This note has a different editor, so it must stay out of the favourite notes once only
        // the first editor is saved.
        val other = AudioNote("Otra columna", "Pedro Paz", "", "Pedro Paz", server.baseUrl + "audio/nota.wav")
        val viewModel = SectionViewModel("Opinión", listOf(column, other), 0, repository)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            SectionScreen(
                isOpinionSection = true,
                viewModel = viewModel,
                isReproducingNoteInSection = true,
                currentMediaItemArt = null,
                currentMediaItemTitle = column.title,
                bottomPadding = 0,
                listState = rememberLazyListState(),
                onNavigateBack = {},
                onPlay = { _, _ -> }
            )
        }
        // findClickable returns the first clickable node whose text or content description
        // contains the label. The saved id checked below shows whose button was tapped.
        waitFor { AudioTestSupport.findClickable(activity, "Agregar a columnas favoritas") }!!.click()

        // Each poll reads the stream's current value. takeIf turns an empty list into null, so
        // polling goes on until the write has landed.
        val saved = waitFor { runBlocking { repository.allItemsStream.first() }.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("Marta Ruiz"), saved.map { it.editorId })
        // The home state is built by hand from the saved ids, so favoriteNotes is checked on its
        // own, apart from any view model.
        val home = HomeUiState(
            sections = listOf(PlaylistSection("Opinión", listOf(column, other), isOpinion = true)),
            favoriteEditorIds = saved.map { it.editorId }.toSet()
        )
        // Only the first note remains, because the other note's editor is not in the saved set.
        assertEquals(listOf(column), home.favoriteNotes)
        // Once the editor is saved, the button's label changes to the remove action.
        assertTrue(waitFor { AudioTestSupport.findClickable(activity, "Quitar de columnas favoritas") } != null)
    }

    @Test
    @Config(qualifiers = "h1600dp")
    fun aQueuedSectionPlaysItsNotesInOrder() {
        TestApp.loadData(server)
        // Bound before the activity is built, so the activity's controller connects to this
        // service instance.
        val service = AudioTestSupport.bindService(PlaylistPlaybackService::class.java)
        val activity = Robolectric.buildActivity(PlaylistActivity::class.java).setup().get()
        // firstOrNull stays null until the sections arrive. The !! then fails only if they never
        // do.
        val section = waitFor { activity.viewModel.uiState.value.sections.firstOrNull { !it.isOpinion } }!!
        // Portada holds a column among its notes, and is queued like any other section.
        assertEquals("Portada", section.title)
        // Waiting for the activity's controller makes sure the session exists before its player is
        // read.
        waitFor { activity.mediaController }!!
        val player = service.sessions.single().player
        val played = mutableListOf<String>()
        // The listener sits on the session's own player. Each transition to a non-null item
        // records that item's title, in the order the items start playing.
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                mediaItem?.let { played.add(it.mediaMetadata.title.toString()) }
            }
        })

        waitFor { AudioTestSupport.findClickable(activity, "Agregar sección a la lista") }!!.click()

        // Robolectric's audio track takes the samples at once, so only the order of the notes is checked.
        val titles = section.audioNotes.map { it.title }
        // A single note would make the order check pass trivially.
        assertTrue(titles.size > 1)
        // toList() copies the list that the listener keeps appending to. Polling stops once one
        // title has been recorded for each note.
        assertEquals(titles, waitFor { played.toList().takeIf { it.size == titles.size } })
        assertEquals(section.title, activity.viewModel.uiState.value.queuedSection)
        // After the last transition, the activity's UI state must report the last note's title.
        assertEquals(titles.last(), waitFor {
            activity.viewModel.uiState.value.currentMediaItemTitle.takeIf { it == titles.last() }
        })
    }
}
