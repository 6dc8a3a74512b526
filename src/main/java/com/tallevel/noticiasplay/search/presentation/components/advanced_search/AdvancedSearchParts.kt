/*
 * Pieces of the advanced search sheet: its header (close, title, apply), a date row that opens the
 * date picker, and a wrapping box of selectable filter chips.
 */
package com.tallevel.noticiasplay.search.presentation.components.advanced_search

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.search.presentation.models.CategoryChip

/**
 * The close, title and apply parts sit in one row. The buttons only pass their clicks on, and the
 * caller decides what closing and applying do.
 */
@Composable
fun AdvancedSearchHeader(
    title: String,
    btnText: String,
    btnEnable: Boolean,
    onDismiss: () -> Unit,
    onApply: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onDismiss) {
            Icon(painterResource(R.drawable.ic_close), contentDescription = null)
        }
        // weight(1f) gives the title all remaining width, which pushes the apply button to the end
        // of the row.
        Text(text = title, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // While btnEnable is false the apply button is drawn disabled and ignores taps.
        TextButton(onClick = onApply, enabled = btnEnable) {
            Text(text = btnText)
        }
    }
}

/**
 * labelRes is a colour resource, not a string. It colours the label, the date and the icon alike,
 * so a single value greys out or highlights the whole row.
 */
@Composable
fun AdvancedSearchRow(
    @ColorRes labelRes: Int,
    label: String,
    date: String,
    @DrawableRes iconRes: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // clickable comes before padding, so the 12dp padding is part of the touch area.
    Row(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick).padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label takes the free width, so the date and icon stay at the end.
        Text(text = label, color = colorResource(labelRes), modifier = Modifier.weight(1f))
        Text(text = date, color = colorResource(labelRes))
        Icon(
            painterResource(iconRes), contentDescription = null, tint = colorResource(labelRes),
            modifier = Modifier.padding(start = 8.dp)
        )
    }
}

/**
 * The chips show isSelected exactly as given. A tap only passes the CategoryChip to onClick, and
 * selection changes only when the caller sends new viewData.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BoxOfChips(
    subtitle: String? = null,
    viewData: List<CategoryChip>,
    onClick: (CategoryChip) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 12.dp)) {
        // When subtitle is null no title line is drawn and the chips start at the top.
        subtitle?.let { Text(text = it, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp)) }
        // FlowRow moves chips to a new line when the width runs out. Only horizontal spacing is
        // set here.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            viewData.forEach { chip ->
                FilterChip(
                    selected = chip.isSelected,
                    onClick = { onClick(chip) },
                    label = { Text("${chip.label} (${chip.count})") }
                )
            }
        }
    }
}
