/*
 * What the search screen's user does: typing, searching, picking a module, a sort option, filter
 * chips and dates in the advanced search, the info tooltip and a most-viewed suggestion.
 */
package com.tallevel.noticiasplay.search.presentation

import com.tallevel.noticiasplay.search.presentation.models.CategoryChip
import com.tallevel.noticiasplay.search.presentation.models.SearchModule

sealed interface SearchAction {
    data class ChangeQuery(val query: String) : SearchAction
    data class ClickBroadenSearch(val checked: Boolean) : SearchAction
    data object ClickFromDate : SearchAction
    data object ClickToDate : SearchAction
    data object DismissAdvancedSearch : SearchAction
    data object ExecuteSearch : SearchAction
    data object OpenAdvancedSearch : SearchAction
    data class SelectCategory(val category: CategoryChip) : SearchAction
    data class SelectModule(val module: SearchModule) : SearchAction
    data class SelectPublication(val publication: CategoryChip) : SearchAction
    data class SelectSortOption(val index: Int) : SearchAction
    data object ApplyAdvancedSearch : SearchAction
    data class ConfirmEndDate(val dateInMillis: Long?) : SearchAction
    data class ConfirmStartDate(val dateInMillis: Long?) : SearchAction
    data object DismissDatePicker : SearchAction
    data object ClickInfoIcon : SearchAction
    data object DismissTooltip : SearchAction
    data class ClickSuggestion(val index: Int) : SearchAction
}
