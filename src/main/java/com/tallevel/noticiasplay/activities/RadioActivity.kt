/*
 * Plays a radio stream through a media3 MediaController bound to RadioPlaybackService and shows it
 * in a Compose RadioScreen driven by RadioViewModel state. onCreate sets the idle text, builds the
 * audio focus listener, starts connecting the controller in the background, then renders the
 * screen. A play tap builds a MediaItem from the view model's stream URL and title, requests
 * focus, prepares and plays. When the player reports ready, the duration goes to the view model
 * and a once-per-second position poll starts. onDestroy stops and releases the controller and
 * gives up audio focus.
 */
package com.tallevel.noticiasplay.activities

import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture
import com.tallevel.grdroid.cierre.paywall.CloseBehavior
import com.tallevel.grdroid.log.Log
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.playlists.presentation.theme.NoticiasTheme
import com.tallevel.noticiasplay.radio.presentation.RadioViewModel
import com.tallevel.noticiasplay.radio.presentation.services.RadioPlaybackService
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseListaVideosActivity::class)
class RadioActivity : Hilt_RadioActivity() {

    /**
     * Holds the screen state that both the Compose tree and the play handler read, and takes
     * playing-flag, text, duration and progress updates from this activity.
     */
    private val viewModel: RadioViewModel by viewModels()
    /**
     * Stays null until the asynchronous build in initializeMediaController completes, so every use
     * is a safe call and controller actions before then are skipped.
     */
    private var mediaController: MediaController? = null
    /**
     * Assigned in initAudioManager, which onCreate runs before any play tap can request focus and
     * before onDestroy abandons it.
     */
    private lateinit var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener
    private lateinit var audioManager: AudioManager
    private var cvRadioScreen: ComposeView? = null

    companion object {
        const val KEY_MAIN_TEXT = "mainText"
        const val KEY_STREAM_URL = "streamUrl"
        const val KEY_TITLE_TEXT = "titleText"
        const val MP3 = ".mp3"
        const val TAG = "RadioActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_radio)
        // Idle text, replaced by the "you are listening" string once play is tapped.
        viewModel.updateRadioText(getString(R.string.listen))
        initAudioManager()
        initializeMediaController()
        cvRadioScreen = findViewById(R.id.cv_radio_screen)
        // The state is collected with lifecycle awareness, so collection pauses while the activity
        // is below STARTED.
        cvRadioScreen?.setContent {
            val state by viewModel.state.collectAsStateWithLifecycle()
            NoticiasTheme {
                RadioScreen(
                    state = state,
                    onPlayClick = {
                        // Loads the stream into the controller and starts playback
                        lifecycleScope.launch {
                            if (mediaController == null) return@launch
                            // Reads viewModel.state.value at tap time rather than the composed
                            // snapshot, so the latest stream URL and title are used.
                            val mediaItem = MediaItem.Builder().setUri(viewModel.state.value.radioAudio.streamUrl)
                                .setMediaMetadata(
                                    MediaMetadata.Builder().setTitle(viewModel.state.value.radioAudio.mainText).build()
                                ).build()
                            mediaController?.setMediaItem(mediaItem)
                            // Focus is requested before prepare and play so that the listener is
                            // already registered when sound starts.
                            requestAudioFocus()
                            mediaController?.prepare()
                            mediaController?.play()
                            viewModel.setIsPlayingTo(true)
                            viewModel.updateRadioText(applicationContext.getString(R.string.you_are_listening))
                        }
                    }
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is paused and stopped before release disconnects it from the service.
        mediaController?.pause()
        mediaController?.stop()
        mediaController?.release()
        // Passes the same listener instance used in the request, which is how the system matches
        // the focus to abandon.
        abandonAudioFocus()
    }

    private fun initAudioManager() {
        audioManager =
            applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioFocusChangeListener =
            AudioManager.OnAudioFocusChangeListener { focusChange ->
                when (focusChange) {
                    // Other focus codes, such as a transient loss with ducking, match no branch
                    // and leave playback as it is.
                    AudioManager.AUDIOFOCUS_GAIN -> {
                        mediaController?.play()
                    }

                    AudioManager.AUDIOFOCUS_LOSS,
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        mediaController?.pause()
                    }
                }
            }
    }

    private fun requestAudioFocus() {
        // Uses the stream-type overload; the result is only logged, and the caller goes on to
        // prepare and play either way.
        when (audioManager.requestAudioFocus(
            audioFocusChangeListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )) {
            AudioManager.AUDIOFOCUS_REQUEST_FAILED
            -> {
                Log.d(TAG, "Audio focus request failed")
                return
            }

            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> {
                Log.d(TAG, "Audio focus granted")
            }
        }
    }

    private fun abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusChangeListener)
    }


    private fun initializeMediaController() {
        val sessionToken = SessionToken(
            applicationContext,
            ComponentName(applicationContext, RadioPlaybackService::class.java)
        )
        val controllerFuture: ListenableFuture<MediaController> =
            MediaController.Builder(applicationContext, sessionToken).buildAsync()
        // The callback runs on the main thread once the connection is made; if get() throws,
        // mediaController stays null and no listener is attached.
        controllerFuture.addListener({
            try {
                val controller = controllerFuture.get()
                if (isDestroyed) {
                    controller.release()
                } else {
                    mediaController = controller
                }
            } catch (e: Exception) {
                android.util.Log.d("Background Playback", "Error: ${e.message}")
            }
            mediaController?.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    super.onPlaybackStateChanged(playbackState)
                    // Runs each time the player reaches STATE_READY, not only the first time.
                    if (playbackState == Player.STATE_READY) {
                        viewModel.updateCurrentMediaItem(millisecondsToSeconds(mediaController?.duration?.takeIf { it != C.TIME_UNSET } ?: 0))
                        startUpdatingSliderPosition()
                    }
                }
            })
        }, ContextCompat.getMainExecutor(this))
    }

    private fun millisecondsToSeconds(milliseconds: Long): Int {
        // Integer division truncates, so 185999 ms becomes 185 s.
        val seconds = milliseconds / 1000
        return seconds.toInt()
    }

    /**
     * Example: 2.5f seconds becomes 2500 ms.
     */
    private fun secondsToMilliseconds(seconds: Float): Long {
        return (seconds * 1000).toLong()
    }

    private fun startUpdatingSliderPosition() {
        // The loop runs in lifecycleScope, so it is cancelled with the activity; while the
        // controller is null it reports 0.
        lifecycleScope.launch {
            while (true) {
                viewModel.updateCurrentMediaProgress(millisecondsToSeconds(mediaController?.currentPosition ?: 0))
                delay(1000)
            }
        }
    }

    /**
     * Resyncs the playing flag when the window regains focus, because pauses from focus loss go
     * straight to the controller without updating the view model.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && mediaController != null) {
            val isPlaying = mediaController!!.isPlaying
            viewModel.setIsPlayingTo(isPlaying)
        }
    }

    override fun getCloseBehavior(): CloseBehavior {
        // mExpContentId and mExpOpenByDef are not declared in this class.
        return CloseBehavior
            .build(1)
            .moduleExperience(mExpContentId, mExpOpenByDef)
    }
}
