/*
 * Draws a square, rounded, semi-transparent white tile whose border turns to the colorPlaza color
 * when selected. The tile also measures its own pixel size and passes it to the content lambda, so
 * content can lay itself out relative to the tile.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.tallevel.noticiasplay.R

@Composable
fun Phone(selected: Boolean, content: @Composable (size: IntSize) -> Unit){
    // Starts as IntSize.Zero, so content gets 0x0 on the first composition. The
    // onGloballyPositioned callback then stores the measured size, and that recomposes content
    // with the real pixel dimensions.
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Modifier order matters here. The border is drawn first, then clip keeps the translucent
    // background and the content inside the rounded corners.
    Box(modifier = Modifier
        .fillMaxSize()
        .aspectRatio(1f) // forma cuadrada
        .border(
            width = 8.dp,
            color = if (selected) colorResource(R.color.colorPlaza) else Color.White,
            shape = RoundedCornerShape(PHONE_CORNER_SIZE)
        )
        .clip(RoundedCornerShape(PHONE_CORNER_SIZE))
        .background(Color.White.copy(alpha = 0.7f))
        .onGloballyPositioned { size = it.size }, // Obtener tamaño
        contentAlignment = Alignment.TopStart
    ) { content(size) }
}

@Preview
@Composable
fun PhonePreview(){
    // Shows the unselected white border with empty content.
    Phone(selected = false, content = {})
}
