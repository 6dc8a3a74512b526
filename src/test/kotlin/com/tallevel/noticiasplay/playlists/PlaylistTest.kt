package com.tallevel.noticiasplay.playlists

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.rememberLazyListState
import com.tallevel.noticiasplay.playlists.AudioTestSupport.click
import com.tallevel.noticiasplay.playlists.AudioTestSupport.waitFor
import com.tallevel.noticiasplay.playlists.data.PrefsFavoriteColumnsRepository
import com.tallevel.noticiasplay.playlists.domain.models.AudioNote
import com.tallevel.noticiasplay.playlists.presentation.screens.SectionScreen
import com.tallevel.noticiasplay.playlists.presentation.viewModels.HomeUiState
import com.tallevel.noticiasplay.playlists.presentation.viewModels.PlaylistSection
import com.tallevel.noticiasplay.playlists.presentation.viewModels.SectionViewModel
import com.tallevel.noticiasplay.playlists.services.PlaylistPlaybackService
import com.tallevel.noticiasplay.splash.SplashActivity
import com.tallevel.noticiasplay.stubserver.NewsServer
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistTest {

    private val server = NewsServer().start()

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(SplashActivity.SERVER_PROPERTY)
        Utils::class.java.getDeclaredField("dataManager").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun markingAColumnistFavouriteListsItUnderFavouriteColumns() {
        val repository = PrefsFavoriteColumnsRepository(AudioTestSupport.app)
        val column = AudioNote("La ciudad que queremos", "Marta Ruiz", "", "Marta Ruiz", server.baseUrl + "audio/nota.wav")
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
        waitFor { AudioTestSupport.findClickable(activity, "Agregar a columnas favoritas") }!!.click()

        val saved = waitFor { runBlocking { repository.allItemsStream.first() }.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("Marta Ruiz"), saved.map { it.editorId })
        val home = HomeUiState(
            sections = listOf(PlaylistSection("Opinión", listOf(column, other), isOpinion = true)),
            favoriteEditorIds = saved.map { it.editorId }.toSet()
        )
        assertEquals(listOf(column), home.favoriteNotes)
        assertTrue(waitFor { AudioTestSupport.findClickable(activity, "Quitar de columnas favoritas") } != null)
    }
}
