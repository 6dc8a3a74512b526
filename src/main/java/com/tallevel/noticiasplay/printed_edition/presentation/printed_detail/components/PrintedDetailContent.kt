/*
 * Body of a printed article: the image (when there is one), the lead text, then the content
 * blocks, each a group of paragraphs, in the colours of the page background and scaled by the
 * reader's font size factor.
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * content is a list of blocks, each a list of paragraphs; fontSizeFactor multiplies every size and
 * line height, so 1.0 keeps the base values.
 */
@Composable
fun PrintedDetailContent(
    imgUrl: String,
    content: List<List<String>>,
    text: String,
    backgroundColor: Color,
    fontSizeFactor: Float,
    modifier: Modifier = Modifier
) {
    // Below half luminance the background counts as dark and gets white text: black (luminance 0)
    // gives white, white (luminance 1) gives black.
    val textColor = if (backgroundColor.luminance() < 0.5f) Color.White else Color.Black
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Only an empty string skips the image; FillWidth scales it to the column width and keeps
        // its aspect ratio.
        if (imgUrl.isNotEmpty()) {
            AsyncImage(
                model = imgUrl,
                contentDescription = null,
                contentScale = ContentScale.FillWidth,
                modifier = Modifier.fillMaxWidth()
            )
        }
        if (text.isNotEmpty()) {
            // The lead is 17 sp on 24 sp lines times the factor; at 1.2 that gives 20.4 sp text on
            // 28.8 sp lines.
            Text(
                text = text,
                color = textColor,
                fontSize = (17 * fontSizeFactor).sp,
                lineHeight = (24 * fontSizeFactor).sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Blocks and their paragraphs are flattened in order into separate Texts at 16 sp, so the
        // 12 dp spacing separates every paragraph alike, with no larger gap between blocks.
        content.forEach { block ->
            block.forEach { paragraph ->
                Text(
                    text = paragraph,
                    color = textColor,
                    fontSize = (16 * fontSizeFactor).sp,
                    lineHeight = (24 * fontSizeFactor).sp
                )
            }
        }
    }
}
