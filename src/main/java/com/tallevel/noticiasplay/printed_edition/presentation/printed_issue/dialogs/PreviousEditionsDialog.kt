/*
 * Dialog of earlier editions: a row of months on top (the selected one highlighted) and a grid of
 * the covers of that month below. A tap on a month or a cover reports its index.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_issue.dialogs

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.previous_editions.model.PreviousEditionCover

/**
 * enabled turns off every month and cover tap while the dialog stays visible. selectedMonth is an
 * index into months, and a value outside it, such as -1, highlights no month. monthsListState is
 * passed in, so the caller holds the row's scroll position and can move it.
 */
@Composable
fun PreviousEditionsDialog(
    enabled: Boolean,
    covers: List<PreviousEditionCover>,
    months: List<String>,
    selectedMonth: Int,
    monthsListState: LazyListState,
    onDismiss: () -> Unit,
    onClickMonth: (Int) -> Unit,
    onClickCover: (Int) -> Unit
) {
    // A tap outside or the back key only calls onDismiss; whether the dialog actually closes
    // depends on the caller's state.
    Dialog(onDismissRequest = onDismiss) {
        // The card is clipped before its white background is drawn, so the 12 dp rounded corners
        // show.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(colorResource(R.color.white))
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            LazyRow(
                state = monthsListState,
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The selected month gets bold white text on the primary colour, the rest black on
                // transparent; the clip to a 50 percent rounded shape turns each month into a
                // pill.
                itemsIndexed(months) { index, month ->
                    val selected = index == selectedMonth
                    // Padding comes after clickable, so the whole pill, not only the text, takes
                    // the tap.
                    Text(
                        text = month,
                        fontSize = 14.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        color = colorResource(if (selected) R.color.white else R.color.black),
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colorResource(if (selected) R.color.colorPrimary else R.color.transparent))
                            .clickable(enabled = enabled) { onClickMonth(index) }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
            // Three fixed columns; heightIn caps the grid at 480 dp, so a month with many editions
            // scrolls inside the card instead of stretching the dialog.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.heightIn(max = 480.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The index passed to onClickCover is a position in covers as given, so the caller
                // resolves it against that same list.
                itemsIndexed(covers) { index, cover ->
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.clickable(enabled = enabled) { onClickCover(index) }
                    ) {
                        // The edition date is the image's content description; Fit keeps the whole
                        // front page inside a full-width cell 140 dp tall.
                        AsyncImage(
                            model = cover.imageUrl,
                            contentDescription = cover.date,
                            contentScale = ContentScale.Fit,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(140.dp)
                        )
                        // The date is printed exactly as the cover holds it, with no reformatting.
                        Text(text = cover.date, fontSize = 12.sp, color = colorResource(R.color.black))
                    }
                }
            }
        }
    }
}
