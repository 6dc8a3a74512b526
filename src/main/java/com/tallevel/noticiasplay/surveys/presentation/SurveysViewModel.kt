/*
 * State of the surveys popup. showPopup opens it and loads the open surveys; an answer marks the
 * survey as answered with its vote counted, so its results show at once, and is then stored and
 * sent. MainActivity builds it with SurveysViewModelFactory.
 */
package com.tallevel.noticiasplay.surveys.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.surveys.domain.model.Sondeo
import com.tallevel.noticiasplay.surveys.domain.use_case.GetSondeos
import com.tallevel.noticiasplay.surveys.domain.use_case.SaveResponse
import com.tallevel.noticiasplay.utilities.Resource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the popup state in one StateFlow. Loads go through getSondeos, and answers are applied
 * locally before saveResponse runs.
 */
class SurveysViewModel(
    private val getSondeos: GetSondeos,
    private val saveResponse: SaveResponse
) : ViewModel() {

    private val _state = MutableStateFlow(SurveysState())
    val state: StateFlow<SurveysState> = _state.asStateFlow()

    /**
     * The collection of the current load. Keeping it lets each new load cancel the one before it.
     */
    private var loadJob: Job? = null

    /**
     * Every opening starts a fresh load, even when surveys from an earlier opening are still in
     * the state.
     */
    fun showPopup() {
        _state.update { it.copy(isShown = true) }
        loadSondeos()
    }

    fun onAction(action: SurveysAction) {
        when (action) {
            is SurveysAction.Answer -> answer(action.sondeo, action.opcion)
            SurveysAction.Retry -> loadSondeos()
            // Closing only hides the popup. The list and any running load are kept, so on
            // reopening the old list shows while the new load runs.
            SurveysAction.Close -> _state.update { it.copy(isShown = false) }
        }
    }

    private fun loadSondeos() {
        // Cancelling first keeps a slower, older load from overwriting the results of a newer one.
        loadJob?.cancel()
        loadJob = getSondeos().onEach { result ->
            when (result) {
                is Resource.Loading -> _state.update { it.copy(isLoading = true, error = null) }
                is Resource.Success -> _state.update {
                    // A null list becomes empty, which shows the empty message. Error, by
                    // contrast, leaves the current list as it is.
                    it.copy(isLoading = false, sondeos = result.data.orEmpty(), error = null)
                }
                is Resource.Error -> _state.update { it.copy(isLoading = false, error = result.message) }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The vote appears at once. For example, an option at 4 votes shows 5, and respuesta makes
     * SondeoItem switch to the result bars.
     */
    private fun answer(sondeo: Sondeo, opcion: Sondeo.Opcion) {
        val answered = sondeo.copy(
            respuesta = opcion.id,
            opciones = sondeo.opciones.map { if (it.id == opcion.id) it.copy(votos = it.votos + 1) else it }
        )
        _state.update { s -> s.copy(sondeos = s.sondeos.map { if (it.id == sondeo.id) answered else it }) }
        // Runs in viewModelScope, so the save is cancelled if the ViewModel is cleared.
        viewModelScope.launch { saveResponse(sondeo.id, opcion.id) }
    }

    /**
     * Builds a SurveysViewModel whatever modelClass is asked for, hence the unchecked cast.
     */
    class SurveysViewModelFactory(
        private val getSondeos: GetSondeos,
        private val saveResponse: SaveResponse
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SurveysViewModel(getSondeos, saveResponse) as T
    }
}
