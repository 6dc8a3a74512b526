/*
 * State of RadioActivity: the stream on air (read from the radio web service named in the config
 * table), the text over the player, whether it plays, and the stream's duration and position in
 * seconds.
 */
package com.tallevel.noticiasplay.radio.presentation

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.grdroid.net.HttpClient
import com.tallevel.noticiasplay.utilities.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.Request
import org.json.JSONObject

data class RadioAudio(
    val streamUrl: String = "",
    val mainText: String = "",
    val titleText: String = "",
    val imageUrl: String = "",
)

data class RadioState(
    val radioAudio: RadioAudio = RadioAudio(),
    val radioText: String = "",
    val isPlaying: Boolean = false,
    val duration: Int = 0,
    val progress: Int = 0,
)

class RadioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only this view model writes _state; every change goes through update, which applies each
     * copy atomically. The loading coroutine on the IO dispatcher and the player callbacks below
     * therefore never overwrite each other's fields.
     */
    private val _state = MutableStateFlow(RadioState())
    val state: StateFlow<RadioState> = _state.asStateFlow()

    init {
        // Runs once for each view model instance. It runs on the IO dispatcher because execute()
        // blocks the thread. viewModelScope cancels it when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = Utils.getDataManager(application).getConfig(URL_WS_RADIO)
                // The call is synchronous. use closes the response once the body is read, and
                // body!! throws when there is no body; the catch below takes that throw.
                val text = HttpClient().client.newCall(Request.Builder().url(url).build()).execute()
                    .use { it.body!!.string() }
                // A reply without a "radio" object keeps radioAudio at its empty defaults. A body
                // that is not JSON throws and is only logged.
                val radio = JSONObject(text).optJSONObject("radio") ?: return@launch
                // optString turns each missing key into an empty string, so a partial reply still
                // fills the fields it has.
                _state.update {
                    it.copy(
                        radioAudio = RadioAudio(
                            streamUrl = radio.optString("streamUrl"),
                            mainText = radio.optString("nombre"),
                            titleText = radio.optString("programa"),
                            imageUrl = radio.optString("imagenUrl"),
                        )
                    )
                }
            } catch (e: Exception) {
                // Config, network and parse failures end here. They are logged, and the state
                // keeps its defaults.
                android.util.Log.d("RadioViewModel", "Error: ${e.message}")
            }
        }
    }

    fun updateRadioText(text: String) {
        _state.update { it.copy(radioText = text) }
    }

    fun setIsPlayingTo(isPlaying: Boolean) {
        _state.update { it.copy(isPlaying = isPlaying) }
    }

    /**
     * Sets only duration. progress keeps its old value until updateCurrentMediaProgress sends a
     * new one.
     */
    fun updateCurrentMediaItem(duration: Int) {
        _state.update { it.copy(duration = duration) }
    }

    fun updateCurrentMediaProgress(progress: Int) {
        _state.update { it.copy(progress = progress) }
    }

    private companion object {
        /**
         * Key of the config entry that holds the radio service URL.
         */
        const val URL_WS_RADIO = "url_ws_radio"
    }
}
