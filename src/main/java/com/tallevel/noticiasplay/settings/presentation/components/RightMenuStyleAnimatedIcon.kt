/*
 * Draws a settings option icon: a phone mockup with a black grid panel that slides in and out from
 * the right, above a centered label. RightDrawerIcon passes enabled to Phone and to a content
 * lambda whose size becomes AnimatedDrawer's containerSize. The slide offset is computed from that
 * size.
 */
package com.tallevel.noticiasplay.settings.presentation.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.cheonjaeung.compose.grid.SimpleGridCells
import com.cheonjaeung.compose.grid.VerticalGrid
import com.tallevel.noticiasplay.R

val PHONE_CORNER_SIZE = 30.dp

@Composable
fun AnimatedDrawer(
    containerSize: IntSize,
    enabled: Boolean
) {
    // The state starts at its first target, so motion shows only after the target changes. For
    // example, if the width goes from 0 to 300 px, the offset then swings between 0 and 210 px.
    // Each leg takes 500 ms after a 1000 ms delay, and Reverse plays it back rather than jumping.
    val xOffset = animateIntOffsetAsState(
        targetValue = IntOffset((containerSize.width * 0.7f).toInt(), 0),
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 500,
                easing = LinearEasing,
                delayMillis = 1000
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "x offset"
    )

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Drawer panel; it only slides while enabled
        Box(
            modifier = Modifier
                .offset {
                    // The state is read inside the offset lambda, so each frame only re-places the
                    // panel. For example, a 300 px container gives a 210 px panel at x 90 to 300,
                    // and a 210 px shift moves it to 300 to 510. When disabled, the panel stays
                    // still.
                    if (enabled) {
                        xOffset.value
                    } else IntOffset.Zero
                }
                .fillMaxWidth(0.7f)
                .fillMaxHeight()
                .background(Color.Black)
                .align(Alignment.CenterEnd)
        ) {
            // Thirteen square cells in three columns make five rows. Unbounded height lets the
            // grid grow past the panel instead of shrinking the cells.
            VerticalGrid(
                columns = SimpleGridCells.Fixed(3),
                modifier = Modifier
                    .padding(16.dp)
                    .wrapContentHeight(unbounded = true)
            ) {
                repeat(13) {
                    Box(
                        modifier = Modifier
                            .aspectRatio(1f)
                            .padding(2.dp)
                            .border(3.dp, colorResource(R.color.colorPrimary))
                    )
                }
            }
        }
    }
}

@Composable
fun RightDrawerIcon(
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onClick: () -> Unit = {}
) {
    // The click is on the whole column, so both the mockup and the label call onClick.
    Column(
        modifier = modifier
            .clickable { onClick() }
    ) {
        Phone(selected = enabled) { size ->
            AnimatedDrawer(containerSize = size, enabled = enabled)
        }
        Text(
            text = "Menú a la derecha",
            modifier = Modifier.fillMaxWidth(),
            color = Color.White,
            textAlign = TextAlign.Center
        )
    }
}

@Preview
@Composable
fun RightDrawerIconPreview() {
    // With enabled false, the preview shows the panel at rest.
    RightDrawerIcon(enabled = false)
}
