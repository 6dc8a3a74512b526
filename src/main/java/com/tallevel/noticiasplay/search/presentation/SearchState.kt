package com.tallevel.noticiasplay.search.presentation

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.models.CategoryChip
import com.tallevel.noticiasplay.search.presentation.models.SearchModule
import com.tallevel.noticiasplay.search.presentation.models.SearchResult
import com.tallevel.noticiasplay.search.presentation.models.SortOption
import com.tallevel.noticiasplay.search.presentation.models.Suggestion

/**
 * searchQuery is never null and starts empty, while currentQuery, the dates, sort and totalResults
 * start as null. theme holds a color resource id, not a color value. In each default list, exactly
 * one sort option and one module start with the selected flag set.
 */
data class SearchState(
    val isShowingAdvancedSearch: Boolean = false,

    val searchQuery: String = "",
    val currentQuery: String? = null,
    val showStartDatePicker: Boolean = false,
    val showEndDatePicker: Boolean = false,
    val fromDate: String? = null,
    val toDate: String? = null,

    val theme: Int = R.color.colorPrimary,

    val categories: List<CategoryChip> = listOf(),
    val publications: List<CategoryChip> = listOf(),
    val sortOptions: List<SortOption> = listOf(
        SortOption("Más reciente", R.drawable.ic_arrow_upward, true),
        SortOption("Más antiguo", R.drawable.ic_arrow_downward, false),
        SortOption("Relevancia", R.drawable.ic_star_outline, false),
    ),

    val sort: String? = null,
    val sortType: String? = null,
    val behaviour: Int? = 6,
    val shouldShowTooltip: Boolean = false,
    val showInfoPopup: Boolean = false,
    val isBroadenSearchChecked : Boolean = false,
    val totalResults: Int? = null,

    /**
     * Suggestions
     */
    val suggestions: List<Suggestion> = listOf(),

    /**
     * Modules and Results
     */
    val modules: List<SearchModule> = listOf(
        SearchModule(id = 0, name = "todo", isSelected = true),
        SearchModule(id = 1, name = "edición impresa", isSelected = false),
        SearchModule(id = 2, name = "fotos sociales", isSelected = false),
        SearchModule(id = 3, name = "videos", isSelected = false),
        SearchModule(id = 4, name = "opinión", isSelected = false),
        SearchModule(id = 5, name = "fotos", isSelected = false),
        SearchModule(id = 6, name = "fotogalerías", isSelected = false),
    ),
    val results: List<SearchResult> = listOf(),
    val nextPageLoading: Boolean = false,
    val mainContent: SearchMainContent = SearchMainContent.SUGGESTIONS,
    val oldestDateInResults: Long? = null
)
