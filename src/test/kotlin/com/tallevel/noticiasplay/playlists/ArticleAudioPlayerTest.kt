package com.tallevel.noticiasplay.playlists

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.core.presentation.components.AudioPlayer
import com.tallevel.noticiasplay.playlists.AudioTestSupport.click
import com.tallevel.noticiasplay.playlists.AudioTestSupport.transport
import com.tallevel.noticiasplay.services.DetailPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** An article's audio, played by DetailPlaybackService's session and driven by AudioPlayer's controls. */
@RunWith(RobolectricTestRunner::class)
class ArticleAudioPlayerTest {

    /**
     * JUnit creates a new instance for every test, so each one gets its own server.
     */
    private val server = NewsServer().start()

    @After
    fun tearDown() = server.stop()

    @Test
    fun startsPausesSkipsAndChangesSpeed() {
        // Creates the service and registers its Media3 binder with Robolectric, so the
        // controller's bind below reaches this instance.
        val service = AudioTestSupport.bindService(DetailPlaybackService::class.java)
        // Blocks through waitFor until the controller's future is done.
        val controller = AudioTestSupport.connect(DetailPlaybackService::class.java)
        val items = listOf("Primera nota", "Segunda nota").map {
            // Both items share one audio file and differ only in media ID and title, and the title
            // is what the skip check reads.
            MediaItem.Builder().setMediaId(it).setUri(server.baseUrl + "audio/nota.wav")
                .setMediaMetadata(MediaMetadata.Builder().setTitle(it).build()).build()
        }
        controller.setMediaItems(items)
        controller.prepare()

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            var isPlaying by androidx.compose.runtime.remember { mutableStateOf(false) }
            var speed by androidx.compose.runtime.remember { mutableStateOf(1f) }
            // Keyed on Unit, so the listener is added once when the content enters composition and
            // removed when it leaves.
            androidx.compose.runtime.DisposableEffect(Unit) {
                val listener = object : Player.Listener {
                    override fun onEvents(player: Player, events: Player.Events) {
                        // playWhenReady rather than isPlaying: the requested state flips as soon
                        // as play or pause is called, before any audio actually runs.
                        isPlaying = player.playWhenReady
                        speed = player.playbackParameters.speed
                    }
                }
                controller.addListener(listener)
                onDispose { controller.removeListener(listener) }
            }
            // Duration, progress, title and queue values are fixed; only isPlaying and the speed
            // follow the player.
            AudioPlayer(
                isPlaying = isPlaying,
                isPreviousEnabled = true,
                isNextEnabled = true,
                title = "Primera nota",
                duration = 1,
                progress = 0,
                playbackSpeed = speed,
                queuePosition = 1,
                queueLength = 2,
                onPause = { controller.pause() },
                onResume = { controller.play() },
                onPlayNext = { controller.seekToNextMediaItem() },
                onPlayPrevious = { controller.seekToPreviousMediaItem() },
                onSeekTo = { controller.seekTo((it * 1000).toLong()) },
                onChangePlaybackSpeed = { controller.setPlaybackSpeed(if (speed == 1f) 1.5f else 1f) },
                onOpenList = {},
                onClosePlayer = {},
            )
        }
        // The player of the service's session; single() fails unless the service holds exactly one
        // session.
        val player = service.sessions.single().player
        // The condition never yields a value; the call only gives the controller and the
        // composition time to settle before the buttons are read.
        waitFor(2000) { null }

        // speed, previous, play/pause, next
        transport(activity)[2].click()
        // takeIf turns false into null, so waitFor keeps polling until playback is requested. If
        // it times out, ?: false makes assertTrue fail.
        assertTrue(waitFor { player.playWhenReady.takeIf { it } } ?: false)

        transport(activity)[2].click()
        // Here takeIf yields false once the player is paused; a timeout yields null, which does
        // not equal false.
        assertEquals(false, waitFor { player.playWhenReady.takeIf { !it } })

        transport(activity)[3].click()
        // Index 3 is next, and queue index 1 is the second item, "Segunda nota".
        assertEquals(1, waitFor { player.currentMediaItemIndex.takeIf { it == 1 } })
        assertEquals("Segunda nota", player.currentMediaItem!!.mediaMetadata.title.toString())

        transport(activity)[0].click()
        // The speed starts at 1f, so the toggle asks for 1.5f.
        assertEquals(1.5f, waitFor { player.playbackParameters.speed.takeIf { it == 1.5f } })
        // The label changes only after the listener has pushed the new speed into Compose state,
        // so it is polled as well.
        assertTrue(waitFor { AudioTestSupport.findClickable(activity, "1.5 x") } != null)

        controller.release()
    }
}
