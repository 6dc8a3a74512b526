/*
 * One section tile of the menu grid: the section's thumbnail (when it has one) above its name.
 * A tap opens the section; a long press asks for its options (pin it as a widget).
 */
package com.tallevel.noticiasplay.menu.presentation.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.menu.presentation.models.MenuSectionUi

/**
 * combinedClickable is an experimental foundation API, hence the opt-in. Selection comes from
 * item.selected; the tile keeps no state.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MenuItem(
    item: MenuSectionUi,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Modifier order matters here. clip comes first, so the background and the press ripple stay
    // inside the rounded corners. padding comes after combinedClickable, so the 4 dp inset is part
    // of the tap area. Selected tiles use colorAccent and all others DarkGray.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (item.selected) colorResource(R.color.colorAccent) else Color.DarkGray)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(4.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // isNotBlank skips the image when the thumbnail is empty or only whitespace, so the name
        // sits alone, centred in the tile.
        if (item.thumbnail.isNotBlank()) {
            // weight(1f) gives the image the height the Column has left after the name is
            // measured.
            AsyncImage(
                model = item.thumbnail,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        }
        // Names longer than 2 lines are cut off at the second line.
        Text(
            text = item.name,
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
