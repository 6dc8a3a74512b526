/*
 * Loads a columnist's opinion feed from PortadasRepository into an OpinionCoverState. The feed is
 * not a section of the local database, so it is asked for under an id no section has and the
 * repository downloads it from the feed URL without storing it. The header of the feed gives the
 * author's name and picture.
 */
package com.tallevel.noticiasplay.portadas.presentation.opinion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tallevel.noticiasplay.articles.data.ArticuloBase
import com.tallevel.noticiasplay.portadas.domain.repository.PortadasRepository
import com.tallevel.noticiasplay.utilities.Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

@HiltViewModel
class OpinionCoverViewModel @Inject constructor(
    private val coversRepository: PortadasRepository
) : ViewModel() {

    private val _state = MutableStateFlow(OpinionCoverState())
    val state: StateFlow<OpinionCoverState> = _state.asStateFlow()

    /** The articles of the last loaded feed, used to open a clicked article with its list. */
    var baseArticles: List<ArticuloBase> = emptyList()
        private set

    private var feedUrl: String = ""

    fun setFeedUrl(url: String) {
        feedUrl = url
    }

    fun fetchCover(isRefreshing: Boolean = false) {
        _state.update { it.copy(isLoading = !isRefreshing, isRefreshing = isRefreshing) }
        coversRepository.getPortada(
            ID_OPINION_COVER,
            false,
            isRefreshing,
            1,
            feedUrl,
            null,
            false
        ).onEach { response ->
            when (response) {
                is Resource.Error -> _state.update {
                    it.copy(isLoading = false, isError = true, isRefreshing = false)
                }
                is Resource.Loading -> _state.update {
                    it.copy(isError = false)
                }
                is Resource.Success -> response.data?.let { data ->
                    baseArticles = data.articles
                    _state.update {
                        it.copy(
                            isLoading = false,
                            isError = false,
                            isRefreshing = false,
                            articles = data.articles,
                            author = data.header.name.orEmpty(),
                            imageUrl = data.header.logoUrl.orEmpty(),
                            adapterConfig = data.adapterConfig
                        )
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    fun onAction(action: OpinionCoverAction) {
        when (action) {
            OpinionCoverAction.Refresh -> fetchCover(isRefreshing = true)
            else -> {}
        }
    }

    companion object {
        /** No section has this id, so the feed is always read from its URL. */
        private const val ID_OPINION_COVER = -1
    }
}
