/*
 * Draws one survey answer as a text label above a rounded, gradient-filled horizontal bar, with
 * the percentage text drawn over the bar. Two text styles are derived from the caller's BarStyle.
 * An Animatable then grows the bar from 0 to the given fraction, and again whenever it changes. The Canvas reads that
 * animated value on every frame, measures both texts, and stacks label, padding and bar
 * vertically. A preview renders a sample bar.
 */
package com.tallevel.noticiasplay.surveys.presentation.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tallevel.noticiasplay.R
import com.tallevel.noticiasplay.surveys.presentation.BarStyle
import com.tallevel.noticiasplay.surveys.presentation.util.toPercentage

import kotlinx.coroutines.launch

@Composable
fun SurveyBar(label: String, percentage: Float, style: BarStyle, modifier: Modifier = Modifier) {

    val labelStyle = LocalTextStyle.current.copy(
        fontSize = style.labelFontSize,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default
    )

    val percentageStyle = LocalTextStyle.current.copy(
        fontSize = style.percentageFontSize,
        fontWeight = FontWeight.Light,
        fontFamily = FontFamily.Monospace
    )

    // Fraction of the canvas width the bar fills; it is remembered so the animation keeps its
    // progress across recompositions.
    val barWidth = remember { Animatable(0f) }
    // Keyed on percentage, so the animation runs when the composable first enters composition and
    // again whenever percentage changes.
    LaunchedEffect(percentage) {
        // A NaN fraction skips the animation, leaving the bar where it is.
        if (!percentage.isNaN()) {
            launch { barWidth.animateTo(percentage) }
        }
    }

    val measurer = rememberTextMeasurer()
    return Canvas(modifier = modifier.fillMaxSize()) {
        // Calculate necessary spacing values
        val percentageLeftSpacing = style.percentageLeftSpacing.toPx()
        val verticalPadding = style.verticalPadding.toPx()
        val labelResult = measurer.measure(label, labelStyle)
        val percentageResult = measurer.measure(percentage.toPercentage(), percentageStyle)

        // Calculate dimensions and coordinates to plot
        val plotHeight = size.height - verticalPadding - labelResult.size.height
        // percentage is treated as a 0..1 fraction. For example, 0.7648 on a 240dp-wide canvas
        // gives a bar about 183.6dp long.
        val plotBarWidth = size.width * barWidth.value

        // Render label
        drawText(labelResult, style.labelColor, topLeft = Offset.Zero)

        // Render bar
        val barBrush = Brush.verticalGradient(
            listOf(style.barColorTop!!, style.barColorBottom!!)
        )

        drawRoundRect(
            barBrush,
            topLeft = Offset(0f, labelResult.size.height + verticalPadding/2),
            Size(plotBarWidth, plotHeight),
            cornerRadius = CornerRadius(10f)
        )

        // Centres the percentage text vertically on the bar: bar top plus half the bar height,
        // minus half the text height.
        val percentageOffset = Offset(
            percentageLeftSpacing,
            labelResult.size.height+verticalPadding / 2 + plotHeight / 2 - percentageResult.size.height/2
        )
        drawText(percentageResult, style.percentageColor, topLeft = percentageOffset)
    }
}

@Preview(showBackground = true, name = "SurveyBar Preview")
@Composable
private fun SurveyBarPreview() {
    // The top and bottom colours are equal here, so the vertical gradient renders as a flat fill.
    val style = BarStyle(
        labelColor = colorResource(id = R.color.hint_grey),
        barColorTop = colorResource(id = R.color.white),
        barColorBottom = colorResource(id = R.color.white),
        labelFontSize = 16.sp,
        percentageFontSize = 20.sp,
        verticalPadding = 8.dp,
        percentageLeftSpacing = 2.dp
    )

    SurveyBar(
        label = "Sí",
        percentage = 0.7648f,
        style = style,
        modifier = Modifier.size(width = 240.dp, height = 60.dp)
    )
}
