/*
 * Holds the search screen's UI state in one StateFlow of SearchState and changes it through
 * onAction and the public setters, each step replacing the state with a copy. A Channel turned
 * into a flow carries one-off events, such as a request for the next page when the results grid is
 * scrolled to its end. Sort options, chip filters, modules, dates, suggestions and results are
 * only stored here; the search itself is run by whatever collects state and events and then feeds
 * results, totals and aggregates back through the setters. setParams should run before sorting or
 * setBehaviour, since both read the values it stores.
 */
package com.tallevel.noticiasplay.search.presentation

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.tallevel.noticiasplay.core.presentation.util.reachedEnd
import com.tallevel.noticiasplay.core.presentation.util.toDisplayableDate
import com.tallevel.noticiasplay.detail.data.local.DetailPreferencesRepository
import com.tallevel.noticiasplay.search.data.BusquedaAgregado
import com.tallevel.noticiasplay.search.domain.Behaviour
import com.tallevel.noticiasplay.search.presentation.models.CategoryChip
import com.tallevel.noticiasplay.search.presentation.models.SearchModule
import com.tallevel.noticiasplay.search.presentation.models.SearchResult
import com.tallevel.noticiasplay.search.presentation.models.Suggestion
import com.tallevel.noticiasplay.search.presentation.models.toCategoryChip
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
class SearchViewModel(
    private val tooltipsRepository: DetailPreferencesRepository
) : ViewModel() {

    /**
     * Every change goes through update or copy, so collectors get a new SearchState and never a
     * partly changed one.
     */
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state

    /**
     * A rendezvous channel: send suspends until the events flow is collected, so LoadNextPage is
     * delivered once and is never replayed to a later collector.
     */
    private val _events = Channel<SearchEvent>()
    val events = _events.receiveAsFlow()

    /**
     * Gates setChips: while false, new aggregates leave the existing category and publication
     * chips unchanged, so a user's chip selection is not overwritten by a follow-up search.
     */
    private var shouldUpdateChips: Boolean = true
    /**
     * These four strings are passed unchanged into sortBy and orderBy; they stay null until
     * setParams is called.
     */
    private var sortByDate: String? = null
    private var sortDescending: String? = null
    private var sortByScore: String? = null
    private var sortAscending: String? = null
    private var behaviours: List<Behaviour> = listOf()

    val resultsListState = LazyGridState()
    val infoPopupState = TooltipState(initialIsVisible = false, isPersistent = true)

    init {
        getTooltipPreference()
        observeResultsListState()
    }

    private fun observeResultsListState() {
        viewModelScope.launch {
            // snapshotFlow emits only when reachedEnd changes, so one LoadNextPage is sent each
            // time the grid reaches its end, not on every scroll frame.
            snapshotFlow { resultsListState.reachedEnd }.collect {
                if (it) {
                    _events.send(SearchEvent.LoadNextPage)
                }
            }
        }
    }

    fun scrollListToStart() {
        viewModelScope.launch {
            // AndroidUiDispatcher.Main supplies a frame clock, which viewModelScope's own context
            // lacks, so the grid scroll runs on it.
            withContext(AndroidUiDispatcher.Main) {
                resultsListState.scrollToItem(0)
            }
        }
    }

    fun setParams(
        sortByDate: String?,
        sortByScore: String?,
        sortDescending: String?,
        sortAscending: String?,
        behaviours: List<Behaviour>
    ) {
        this.sortByDate = sortByDate
        this.sortByScore = sortByScore
        this.sortDescending = sortDescending
        this.sortAscending = sortAscending
        this.behaviours = behaviours
    }

    fun onAction(action: SearchAction) {
        when (action) {
            is SearchAction.ChangeQuery -> {
                // Chip updates are turned back on and the current selection is cleared, so
                // aggregates from the new query repopulate the chips.
                enableChipUpdates()
                clearChips()
                updateSearchQuery(action.query)
                // An empty query drops back to suggestions and clears the dates, the current query
                // and the chip selection.
                if (action.query.isEmpty()) resetCurrentQuery()
            }
            is SearchAction.ClickBroadenSearch -> updateBroadenSearch(action.checked)
            SearchAction.ClickFromDate -> _state.update {
                it.copy(showStartDatePicker = true)
            }
            SearchAction.ClickToDate -> _state.update {
                it.copy(showEndDatePicker = true)
            }
            SearchAction.DismissAdvancedSearch -> dismissAdvancedSearch()
            // Only here does the typed text become currentQuery, so typing alone changes
            // searchQuery but does not start a search.
            SearchAction.ExecuteSearch -> setCurrentQuery()
            SearchAction.OpenAdvancedSearch -> showAdvancedSearch()
            is SearchAction.SelectCategory -> toggleCategoryChip(action.category)
            is SearchAction.SelectModule -> selectModule(action.module.id)
            is SearchAction.SelectPublication -> togglePublicationChip(action.publication)
            is SearchAction.SelectSortOption -> when (action.index) {
                0 -> sortByMostRecent()
                1 -> sortByOldest()
                2 -> sortByScore()
                else -> {}
            }
            // Applying closes the panel only; the chosen filters already live in the state.
            SearchAction.ApplyAdvancedSearch -> dismissAdvancedSearch()
            is SearchAction.ConfirmEndDate -> _state.update {
                it.copy(toDate = action.dateInMillis?.toDisplayableDate())
            }
            is SearchAction.ConfirmStartDate -> _state.update {
                it.copy(fromDate = action.dateInMillis?.toDisplayableDate())
            }
            SearchAction.DismissDatePicker -> _state.update {
                it.copy(showEndDatePicker = false, showStartDatePicker = false)
            }
            SearchAction.ClickInfoIcon -> {
                viewModelScope.launch {
                    // TooltipState.show animates, so it also runs on AndroidUiDispatcher.Main for
                    // its frame clock.
                    withContext(AndroidUiDispatcher.Main) {
                        infoPopupState.show()
                    }
                }
            }
            SearchAction.DismissTooltip -> {
                saveTooltipPreference()
            }
            is SearchAction.ClickSuggestion -> Unit
        }
    }

    private fun updateSearchQuery(query: String) =
        _state.update { it.copy(searchQuery = query) }

    private fun dismissAdvancedSearch() =
        _state.update { it.copy(isShowingAdvancedSearch = false) }

    private fun showAdvancedSearch() =
        _state.update { it.copy(isShowingAdvancedSearch = true) }

    fun updateTheme(colorRes: Int) {
        _state.update { it.copy(theme = colorRes) }
    }

    private fun toggleCategoryChip(chip: CategoryChip) {
        val categories = _state.value.categories.toMutableList()
        // indexOf compares whole chips, isSelected included, so a chip whose fields differ from
        // the stored one is not found and the list is emitted unchanged.
        val chipIndex = _state.value.categories.indexOf(chip)

        if (chipIndex != -1) {
            var changeTarget = categories[chipIndex]
            changeTarget = changeTarget.copy(isSelected = !changeTarget.isSelected)
            categories[chipIndex] = changeTarget
        }

        _state.update {
            it.copy(categories = categories.toList())
        }
    }

    private fun togglePublicationChip(chip: CategoryChip) {
        // Single choice: the matching chip flips, and every other chip is deselected. Clicking a
        // selected chip therefore leaves none selected.
        val publications = _state.value.publications.map {
            val isClickedChip = (it == chip)
            it.copy(isSelected = isClickedChip && !it.isSelected)
        }

        _state.update {
            it.copy(publications = publications)
        }
    }

    /**
     * Aggregates with tipo 2 or 7 become category chips and those with tipo 1 become publication
     * chips; all others are dropped, and both lists are replaced wholesale.
     */
    fun setChips(aggregates: List<BusquedaAgregado>) {
        if (shouldUpdateChips) {
            val categories = aggregates.filter {
                it.tipo == 2 || it.tipo == 7
            }
            val publications = aggregates.filter {
                it.tipo == 1
            }
            _state.update {
                it.copy(
                    categories = categories.map { agregado ->
                        agregado.toCategoryChip()
                    },
                    publications = publications.map { agregado ->
                        agregado.toCategoryChip()
                    }
                )
            }
        }
    }

    /**
     * A null date leaves oldestDate unchanged; 1.5 seconds becomes 1500 milliseconds, with any
     * fraction of a millisecond truncated by toLong.
     */
    fun setOldestDateInResults(dateInUnix: Double?) {
        // Unix seconds to milliseconds
        dateInUnix?.let { utc ->
            _state.update { it.copy(oldestDateInResults = (utc * 1000).toLong()) }
        }
    }

    fun enableChipUpdates() {
        shouldUpdateChips = true
    }

    fun disableChipUpdates() {
        shouldUpdateChips = false
    }

    /**
     * Selection is cleared, but the chips themselves are kept, so the same filters stay visible.
     */
    fun clearChips() {
        val categories = _state.value.categories.map {
            it.copy(isSelected = false)
        }
        val publications = _state.value.publications.map {
            it.copy(isSelected = false)
        }
        _state.update {
            it.copy(
                categories = categories,
                publications = publications
            )
        }
    }

    private fun sortByMostRecent() {
        // toMutableList copies only the list, so setting isSelected changes the same option
        // objects the current state holds. There must be at least one option here, or first
        // throws.
        val sortItems = _state.value.sortOptions.toMutableList()
        sortItems.forEach { sortItem ->
            sortItem.isSelected = false
        }
        sortItems.first().isSelected = true
        _state.update {
            it.copy(
                sortOptions = sortItems.toList(),
                sort = sortByDate,
                sortType = sortDescending
            )
        }
    }

    private fun sortByOldest() {
        val sortItems = _state.value.sortOptions.toMutableList()
        sortItems.forEach { sortItem ->
            sortItem.isSelected = false
        }
        // Needs at least two sort options, otherwise indexing throws.
        sortItems[1].isSelected = true
        _state.update {
            it.copy(
                sortOptions = sortItems.toList(),
                sort = sortByDate,
                sortType = sortAscending
            )
        }
    }

    private fun sortByScore() {
        val sortItems = _state.value.sortOptions.toMutableList()
        sortItems.forEach { sortItem ->
            sortItem.isSelected = false
        }
        // Score is taken to be the last option; with exactly three options that is index 2,
        // matching onAction.
        sortItems.last().isSelected = true
        _state.update {
            it.copy(
                sortOptions = sortItems.toList(),
                sort = sortByScore,
                sortType = sortDescending
            )
        }
    }

    fun setCurrentQuery() {
        // Copies the typed text as it stands now, so later edits do not change the running search
        // until ExecuteSearch fires again.
        val searchQuery = state.value.searchQuery
        _state.update {
            it.copy(currentQuery = searchQuery)
        }
    }

    private fun resetCurrentQuery() {
        _state.update {
            it.copy(
                currentQuery = null,
                fromDate = null,
                toDate = null,
                mainContent = SearchMainContent.SUGGESTIONS
            )
        }
        clearChips()
    }

    fun setBehaviour(element: Int) {
        // Takes the first behaviour whose element matches; with no match, or before setParams,
        // behaviour becomes null.
        val defaultBehaviour = behaviours.find { it.element == element }
        _state.update {
            // The broaden flag is read inside update, so the value chosen matches the state being
            // replaced.
            val behaviour = if (it.isBroadenSearchChecked) {
                defaultBehaviour?.broadValue
            } else {
                defaultBehaviour?.defaultValue
            }
            it.copy(behaviour = behaviour)
        }
    }

    private fun saveTooltipPreference() {
        viewModelScope.launch {
            // Writes false, so collecting showSearchTooltip should afterwards hide the tooltip for
            // good.
            tooltipsRepository.saveSearchTooltipPreference(false)
        }
    }

    private fun getTooltipPreference() {
        viewModelScope.launch {
            // Each value is applied and then the collector waits eight seconds before taking the
            // next; buffer(1) lets the repository queue one value meanwhile.
            tooltipsRepository.showSearchTooltip.buffer(1).collect { shouldShowTooltip ->
                _state.update { it.copy(shouldShowTooltip = shouldShowTooltip) }
                delay(8000L)
            }
        }
    }

    private fun updateBroadenSearch(checked: Boolean) {
        _state.update { it.copy(isBroadenSearchChecked = checked) }
    }

    fun setTotalResults(total: Int) {
        _state.update { it.copy(totalResults = total) }
    }

    fun updateSuggestions(suggestions: List<Suggestion>) {
        _state.update { it.copy(suggestions = suggestions) }
    }

    fun selectModule(id: Int) {
        // Every module is first deselected, then the one with the matching id is selected; an
        // unknown id leaves none selected.
        val modules = state.value.modules.map { module ->
            module.copy(isSelected = false)
        }
        val updatedModules = modules.map { module ->
            if (module.id == id)
                module.copy(isSelected = true)
            else
                module.copy()
        }
        _state.update { it.copy(modules = updatedModules) }
    }

    fun updateResults(results: List<SearchResult>) {
        _state.update { it.copy(results = results) }
    }

    fun addResults(results: List<SearchResult>) {
        // Appends a page to the existing results, while updateResults replaces them for a fresh
        // search.
        _state.update { it.copy(results = it.results + results) }
    }

    fun showResultsLoadingIndicator() {
        _state.update { it.copy(nextPageLoading = true) }
    }

    fun hideResultsLoadingIndicator() {
        _state.update { it.copy(nextPageLoading = false) }
    }

    fun showMainAnimation() {
        _state.update { it.copy(mainContent = SearchMainContent.LOADING) }
    }

    fun showNoResultsBox() {
        _state.update { it.copy(mainContent = SearchMainContent.NO_RESULTS) }
    }

    fun showResults() {
        _state.update { it.copy(mainContent = SearchMainContent.RESULTS) }
    }

    private fun resetState() {
        _state.update {
            SearchState()
        }
    }

    /**
     * Puts back a fresh SearchState as the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        resetState()
    }

    class SearchViewModelFactory(
        private val tooltipsRepository: DetailPreferencesRepository
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras
        ): T {
            // Builds only SearchViewModel or a supertype of it; any other class throws
            // IllegalArgumentException.
            return if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SearchViewModel(
                    tooltipsRepository
                ) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }

}
