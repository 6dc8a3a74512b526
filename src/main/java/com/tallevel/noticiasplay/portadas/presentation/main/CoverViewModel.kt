/*
 * Loads a cover from PortadasRepository and folds the Resource stream it emits into a single
 * CoverState exposed as a read-only StateFlow. fetchCover sets the loading flags at once, then
 * collects the repository flow in viewModelScope. It maps Error, Loading and Success onto the
 * state through copy, so earlier content survives errors.
 */
package com.tallevel.noticiasplay.portadas.presentation.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository
import com.tallevel.noticiasplay.portadas.presentation.core.CoverAction
import com.tallevel.noticiasplay.utilities.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CoverViewModel @Inject constructor(
    private val coversRepository: PortadasRepository
) : ViewModel() {

    /**
     * Starts with all flags false and empty lists, so observers see a blank, non-loading screen
     * until fetchCover runs.
     */
    private val _state = MutableStateFlow(CoverState())
    val state: StateFlow<CoverState> = _state.asStateFlow()

    fun fetchCover(feedUrl: String, bypassDownload: Boolean, coverId: Int, columns: Int, name: String, isRefreshing: Boolean = false) {
        // A pull-to-refresh call sets isRefreshing and keeps isLoading false, so only one
        // indicator shows; for example isRefreshing=true gives isLoading=false and
        // isRefreshing=true.
        _state.update { it.copy(isLoading = !isRefreshing, isRefreshing = isRefreshing) }

        // Each call starts its own collection in viewModelScope, which stops when the ViewModel is
        // cleared.
        viewModelScope.launch {
            // id, bypassDownload, refresh, numberOfColumns, feedUrl, name, saveToDB, last flag
            coversRepository.getPortada(
                coverId,
                bypassDownload,
                false,
                columns,
                feedUrl,
                name,
                true,
                true
            ).onEach { response ->
                when (response) {
                    is Resource.Error -> _state.update {
                        // Articles, ads and adapter settings are kept, so a failed reload leaves
                        // the last cover visible with the error flag set.
                        it.copy(
                            isLoading = false,
                            isError = true,
                            isRefreshing = false
                        )
                    }
                    is Resource.Loading -> _state.update {
                        it.copy(
                            isLoading = true,
                            isError = false
                        )
                    }
                    is Resource.Success -> {
                        // Only a non-null, non-empty article list replaces the state; null data or
                        // an empty list clears the loading flags and leaves every other field as it was.
                        _state.update { it.copy(isLoading = false, isRefreshing = false) }
                        if (response.data != null) {
                            response.data.articles?.let { articles ->
                                if (articles.isNotEmpty()) {
                                    _state.update {
                                        it.copy(
                                            isLoading = false,
                                            isError = false,
                                            isRefreshing = false,
                                            articles = response.data.articles,
                                            adConfigs = response.data.adConfigs,
                                            adapterConfig = response.data.adapterConfig
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }.launchIn(this)
        }
    }

    fun onAction(action: CoverAction) {
        when (action) {
            CoverAction.Refresh -> {

            }
            else -> {}
        }
    }
}
