/*
 * Colours, text sizes and spacing of a SurveyBar: label above, a bar filled with a vertical
 * gradient from barColorTop to barColorBottom, and the percentage drawn over the bar.
 */
package com.tallevel.noticiasplay.surveys.presentation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class BarStyle(
    val labelColor: Color,
    val barColorTop: Color?,
    val barColorBottom: Color?,
    val labelFontSize: TextUnit,
    val percentageFontSize: TextUnit,
    val verticalPadding: Dp,
    val percentageLeftSpacing: Dp,
    val percentageColor: Color = Color.Black
)
