package com.tallevel.noticiasplay.radio

import androidx.media3.common.Player
import com.tallevel.noticiasplay.TestApp
import com.tallevel.noticiasplay.TestApp.waitFor
import com.tallevel.noticiasplay.activities.RadioActivity
import com.tallevel.noticiasplay.playlists.AudioTestSupport
import com.tallevel.noticiasplay.playlists.AudioTestSupport.click
import com.tallevel.noticiasplay.radio.presentation.RadioViewModel
import com.tallevel.noticiasplay.radio.presentation.services.RadioPlaybackService
import com.tallevel.noticiasplay.stubserver.NewsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioTest {

    private val server = NewsServer().start()

    @After
    fun tearDown() = TestApp.stop(server)

    @Test
    fun theRadioStartsAndStops() {
        TestApp.loadData(server)
        val service = AudioTestSupport.bindService(RadioPlaybackService::class.java)
        val controller = Robolectric.buildActivity(RadioActivity::class.java).setup()
        val activity = controller.get()
        // getViewModel is not public, so it is reached by reflection; renaming that getter breaks
        // this line only when the test runs.
        val viewModel = RadioActivity::class.java.getDeclaredMethod("getViewModel")
            .apply { isAccessible = true }.invoke(activity) as RadioViewModel
        // The block yields null until streamUrl is non-empty, so the first filled address is
        // taken; the !! fails the test if it never fills.
        val stream = waitFor { viewModel.state.value.radioAudio.streamUrl.takeIf { it.isNotEmpty() } }!!
        assertEquals(server.baseUrl + "audio/nota.wav", stream)
        waitFor(3000) { null }

        // single() fails unless the activity has exactly one clickable.
        AudioTestSupport.clickables(activity).single().click()
        val player = service.sessions.single().player
        // The ?: false turns a timed-out wait into a failed assertion.
        assertTrue(waitFor { player.playWhenReady.takeIf { it } } ?: false)
        assertEquals(stream, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(activity.getString(com.tallevel.noticiasplay.R.string.you_are_listening), viewModel.state.value.radioText)

        controller.pause().stop().destroy()
        assertEquals(Player.STATE_IDLE, waitFor { player.playbackState.takeIf { it == Player.STATE_IDLE } })
        assertEquals(false, player.playWhenReady)
    }
}
