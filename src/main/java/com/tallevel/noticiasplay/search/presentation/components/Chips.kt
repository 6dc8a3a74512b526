/*
 * The filter chips above the search results: one per category and publication of the reply, with a
 * clear chip first while any of them is selected.
 */
package com.tallevel.noticiasplay.search.presentation.components

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.models.Chip

@Composable
fun Chips(
    items: List<Chip>,
    @ColorRes themeResId: Int,
    onClear: () -> Unit,
    onSelectChip: (Chip) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only selected chips take the theme colour, with white labels. The clear chip keeps the
    // default colours.
    val themeColor = colorResource(themeResId)
    // Checks both kinds, so selecting any category or publication alone is enough to show the
    // clear chip.
    val anySelected = items.any {
        when (it) {
            is Chip.Category -> it.category.isSelected
            is Chip.Publication -> it.publication.isSelected
        }
    }
    LazyRow(
        modifier = modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The clear chip comes first in the row and is never drawn as selected. It only calls
        // onClear; the caller drops the selections, and the chip then leaves on the next
        // recomposition.
        if (anySelected) {
            item {
                FilterChip(
                    selected = false,
                    onClick = onClear,
                    label = { Text(stringResource(R.string.search_clear_filters)) }
                )
            }
        }
        // No keys are given, so items are matched by position when the list changes.
        items(items) { chip ->
            val category = when (chip) {
                is Chip.Category -> chip.category
                is Chip.Publication -> chip.publication
            }
            FilterChip(
                selected = category.isSelected,
                onClick = { onSelectChip(chip) },
                label = { Text("${category.label} (${category.count})") },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColor,
                    selectedLabelColor = Color.White
                )
            )
        }
    }
}
