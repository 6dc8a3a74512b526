/*
 * Lays out one printed-edition section as a vertical column: a header with title, authors and
 * date, a 16 dp gap, then the image, text and content blocks, and a 60 dp bottom gap. Night mode
 * and the font size factor come from the shared state and go unchanged to both parts, so header
 * and content always match.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_detail.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.printed_edition.presentation.printed_detail.components.PrintedDetailContent
import com.tallevel.noticiasplay.printed_edition.presentation.printed_detail.components.PrintedDetailHeader
import com.tallevel.noticiasplay.viewmodels.ImpresaDetalleState

/**
 * Screen that shows the content of a newspaper section.
 * */
@Composable
fun PrintedDetailScreen(
    state: ImpresaDetalleState,
    title: String,
    authors: String,
    date: String,
    imgUrl: String,
    content: List<List<String>>,
    text: String,
    modifier: Modifier = Modifier
) {
    // Chosen once per composition so header and content get the same colour: black when night mode
    // is on, white otherwise.
    val backgroundColor = if (state.isNightModeOn) colorResource(R.color.black) else colorResource(R.color.white)
    Column(
        modifier = modifier
            .padding(16.dp)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The font size factor is passed through untouched, so any text scaling happens inside the
        // header and content composables.
        PrintedDetailHeader(
            title = title,
            authors = authors,
            date = date,
            backgroundColor = backgroundColor,
            fontSizeFactor = state.fontSizeFactor
        )
        Spacer(modifier = Modifier.height(16.dp))
        PrintedDetailContent(
            imgUrl = imgUrl,
            content = content,
            text = text,
            backgroundColor = backgroundColor,
            fontSizeFactor = state.fontSizeFactor
        )
        // The extra 60 dp at the bottom keeps the last content block from ending flush against the
        // lower edge.
        Spacer(modifier = Modifier.height(60.dp))
    }
}
