/*
 * Loads the most viewed and the latest notes into two Compose states, reloads both on retry and
 * opens a tapped note in the detail with its list. The factory takes the repository from the
 * application's LoMasVistoContainer and, from the screen's arguments or intent extras, an optional
 * feed URL ("url") and section id ("idSeccion").
 */
package com.tallevel.noticiasplay.loMasVisto.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.tallevel.noticiasplay.MyApplicationContext
import com.tallevel.noticiasplay.activities.DetailActivity
import com.tallevel.noticiasplay.loMasVisto.data.LoMasVistoRepository
import com.tallevel.noticiasplay.loMasVisto.model.LoMasVistoItem
import kotlinx.coroutines.launch
import org.json.JSONException
import java.io.IOException

class LoMasVistoViewModel(
    private val repository: LoMasVistoRepository,
    private val feedUrl: String? = null,
    private val idSeccion: Int = 0
) : ViewModel() {

    var loMasVistoDownloadUiState: LoMasVistoDownloadUiState by mutableStateOf(LoMasVistoDownloadUiState.Loading)
        private set

    var loUltimoDownloadUiState: LoUltimoDownloadUiState by mutableStateOf(LoUltimoDownloadUiState.Loading)
        private set

    init {
        getLoMasVistoNotes()
    }

    fun getLoMasVistoNotes() {
        viewModelScope.launch {
            loMasVistoDownloadUiState = LoMasVistoDownloadUiState.Loading
            loMasVistoDownloadUiState = try {
                LoMasVistoDownloadUiState.Success(repository.getLoMasVisto(feedUrl))
            } catch (e: IOException) {
                LoMasVistoDownloadUiState.Error
            } catch (e: JSONException) {
                LoMasVistoDownloadUiState.Error
            }
        }
        viewModelScope.launch {
            loUltimoDownloadUiState = LoUltimoDownloadUiState.Loading
            loUltimoDownloadUiState = try {
                LoUltimoDownloadUiState.Success(repository.getLoUltimo(feedUrl))
            } catch (e: IOException) {
                LoUltimoDownloadUiState.Error
            } catch (e: JSONException) {
                LoUltimoDownloadUiState.Error
            }
        }
    }

    /** Opens the detail on the tapped note; the other notes of the list are its pages. */
    fun openDetail(context: Context, item: LoMasVistoItem, list: List<LoMasVistoItem>) {
        DetailActivity.open(list.map { it.articulo }, item.articulo, context, idSeccion, 0, false)
    }

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val application = this[APPLICATION_KEY] as MyApplicationContext
                val args = this[DEFAULT_ARGS_KEY]
                LoMasVistoViewModel(
                    application.loMasVistoContainer.loMasVistoRepository,
                    args?.getString("url")?.takeIf { it.isNotEmpty() },
                    args?.getInt("idSeccion") ?: 0
                )
            }
        }
    }
}
