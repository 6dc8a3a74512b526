/*
 * Header of a printed article: title, authors and date, in the colours of the page background and
 * scaled by the reader's font size factor.
 */
package com.tallevel.noticiasplay.printed_edition.presentation.printed_detail.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each text size is multiplied by fontSizeFactor, so the header grows and shrinks with the body
 * text.
 */
@Composable
fun PrintedDetailHeader(
    title: String,
    authors: String,
    date: String,
    backgroundColor: Color,
    fontSizeFactor: Float,
    modifier: Modifier = Modifier
) {
    // Same rule as the body: luminance under 0.5 gives white text, otherwise black, so header and
    // body agree on one background.
    val textColor = if (backgroundColor.luminance() < 0.5f) Color.White else Color.Black
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The title is always drawn, at 24 sp on 30 sp lines times the factor; at 0.8 that is 19.2
        // sp on 24 sp.
        Text(
            text = title,
            color = textColor,
            fontSize = (24 * fontSizeFactor).sp,
            lineHeight = (30 * fontSizeFactor).sp,
            fontWeight = FontWeight.Bold
        )
        // Empty authors drop the line and its 6 dp gap; the date has no such check and is always
        // drawn, even when empty.
        if (authors.isNotEmpty()) {
            Text(text = authors, color = textColor, fontSize = (14 * fontSizeFactor).sp, fontWeight = FontWeight.SemiBold)
        }
        Text(text = date, color = textColor, fontSize = (12 * fontSizeFactor).sp)
    }
}
