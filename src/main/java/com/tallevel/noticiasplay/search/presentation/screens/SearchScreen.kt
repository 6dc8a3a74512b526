/*
 * The top of the search screen: search bar with the advanced-search and info buttons, the module
 * chips, the sort options and broaden switch once results are shown, and the most-viewed
 * suggestions while the query is empty. It also hosts the advanced-search sheet and its date
 * pickers. Every user step goes out as a SearchAction.
 */
package com.tallevel.noticiasplay.search.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipState
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.SearchAction
import com.tallevel.noticiasplay.search.presentation.SearchMainContent
import com.tallevel.noticiasplay.search.presentation.SearchState
import com.tallevel.noticiasplay.search.presentation.components.advanced_search.AdvancedSearchBottomSheet
import com.tallevel.noticiasplay.search.presentation.components.search_container.InfoButton
import com.tallevel.noticiasplay.search.presentation.components.search_container.SearchBar
import com.tallevel.noticiasplay.search.presentation.components.search_container.SearchModuleChip

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    state: SearchState,
    infoPopupState: TooltipState,
    onAction: (SearchAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // state.theme is a colour resource id. It tints module chips and suggestion categories, and it
    // goes to SearchBar as its button colour.
    val themeColor = colorResource(state.theme)

    // The tooltip shows by itself once, until the reader has seen it.
    LaunchedEffect(state.shouldShowTooltip) {
        // The effect restarts only when shouldShowTooltip changes, and only a true value sends
        // anything. ClickInfoIcon is sent first and DismissTooltip right after, both in the same
        // run.
        if (state.shouldShowTooltip) {
            onAction(SearchAction.ClickInfoIcon)
            onAction(SearchAction.DismissTooltip)
        }
    }

    Column(modifier = modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Advanced search is enabled only while results are shown. Each keystroke goes out as
            // ChangeQuery, and the text shown is always state.searchQuery.
            SearchBar(
                label = stringResource(R.string.fototienda_hint),
                buttonColorRes = state.theme,
                searchQuery = state.searchQuery,
                isAdvancedSearchEnabled = state.mainContent == SearchMainContent.RESULTS,
                onChangeSearchQuery = { onAction(SearchAction.ChangeQuery(it)) },
                onSearch = { onAction(SearchAction.ExecuteSearch) },
                onClickAdvancedSearch = { onAction(SearchAction.OpenAdvancedSearch) },
                modifier = Modifier.weight(1f)
            )
            // infoPopupState belongs to the caller, so the tooltip's open state outlives
            // recompositions here.
            InfoButton(
                popupState = infoPopupState,
                onClick = { onAction(SearchAction.ClickInfoIcon) },
                modifier = Modifier.padding(start = 4.dp)
            )
        }

        LazyRow(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The whole SearchModule goes out with SelectModule. The index is not used.
            itemsIndexed(state.modules) { _, module ->
                SearchModuleChip(
                    label = module.name,
                    selected = module.isSelected,
                    themeColor = themeColor,
                    onClick = { onAction(SearchAction.SelectModule(module)) }
                )
            }
        }

        // The sort chips, the broaden box and the total appear only in the RESULTS state. Loading,
        // no results and suggestions hide them.
        if (state.mainContent == SearchMainContent.RESULTS) {
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Only the position goes out. The view model must look it up in the same
                // sortOptions list, in the same order, that is drawn here.
                itemsIndexed(state.sortOptions) { index, option ->
                    FilterChip(
                        selected = option.isSelected,
                        onClick = { onAction(SearchAction.SelectSortOption(index)) },
                        label = { Text(option.name) },
                        leadingIcon = { Icon(painterResource(option.icon), contentDescription = null, modifier = Modifier.size(16.dp)) }
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The box shows state.isBroadenSearchChecked. A tap only sends the new value, so
                // the check changes only after the view model updates the state.
                Checkbox(
                    checked = state.isBroadenSearchChecked,
                    onCheckedChange = { onAction(SearchAction.ClickBroadenSearch(it)) }
                )
                Text(stringResource(R.string.search_broaden), modifier = Modifier.weight(1f))
                // The total line is left out while totalResults is null, and search_results_total
                // takes it as its argument.
                state.totalResults?.let {
                    Text(stringResource(R.string.search_results_total, it), modifier = Modifier.padding(end = 12.dp))
                }
            }
        }

        // The heading and the rows appear together, only in the SUGGESTIONS state and only when
        // there is at least one suggestion.
        if (state.mainContent == SearchMainContent.SUGGESTIONS && state.suggestions.isNotEmpty()) {
            Text(
                text = stringResource(R.string.lo_mas_visto),
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 12.dp, top = 12.dp, bottom = 4.dp)
            )
            // A plain loop rather than a lazy list, so every suggestion is composed at once. A tap
            // sends the suggestion's position in state.suggestions.
            state.suggestions.forEachIndexed { index, suggestion ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clickable { onAction(SearchAction.ClickSuggestion(index)) }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AsyncImage(
                        model = suggestion.imageUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(56.dp)
                    )
                    Spacer(Modifier.width(8.dp))
                    Column {
                        // uppercase() uses the default locale rules.
                        Text(suggestion.category.uppercase(), color = themeColor, maxLines = 1)
                        Text(suggestion.title, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }

    // Placed outside the Column so the sheet covers the screen. Its sheet state is remembered only
    // while the sheet is shown and is created fresh on each opening. skipPartiallyExpanded opens
    // it fully.
    if (state.isShowingAdvancedSearch) {
        AdvancedSearchBottomSheet(
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            fromDate = state.fromDate,
            toDate = state.toDate,
            categories = state.categories,
            publications = state.publications,
            onClickFromDate = { onAction(SearchAction.ClickFromDate) },
            onClickToDate = { onAction(SearchAction.ClickToDate) },
            onSelectCategory = { onAction(SearchAction.SelectCategory(it)) },
            onSelectPublication = { onAction(SearchAction.SelectPublication(it)) },
            onDismiss = { onAction(SearchAction.DismissAdvancedSearch) },
            onApply = { onAction(SearchAction.ApplyAdvancedSearch) }
        )
    }

    // One dialog serves both dates, and the start flag is checked first. If both flags are true,
    // confirming sends the start date.
    if (state.showStartDatePicker || state.showEndDatePicker) {
        // Created fresh each time the dialog appears, with no date preset. If the reader confirms
        // without picking, the Confirm action carries null.
        val pickerState = rememberDatePickerState()
        // Back or an outside tap sends only DismissDatePicker. The confirm button sends the date
        // first and then the same dismiss.
        DatePickerDialog(
            onDismissRequest = { onAction(SearchAction.DismissDatePicker) },
            confirmButton = {
                TextButton(onClick = {
                    onAction(
                        if (state.showStartDatePicker) SearchAction.ConfirmStartDate(pickerState.selectedDateMillis)
                        else SearchAction.ConfirmEndDate(pickerState.selectedDateMillis)
                    )
                    onAction(SearchAction.DismissDatePicker)
                }) { Text(stringResource(R.string.aplicar)) }
            }
        ) {
            DatePicker(state = pickerState)
        }
    }
}
