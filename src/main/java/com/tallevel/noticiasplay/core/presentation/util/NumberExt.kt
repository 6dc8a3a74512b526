/*
 * Rounding helpers: to the nearest half (font size steps) and up to the next whole number (grid
 * rows).
 */
package com.tallevel.noticiasplay.core.presentation.util

import kotlin.math.ceil
import kotlin.math.roundToInt

/** 12.3 gives 12.5, 12.2 gives 12.0. */
fun roundToNearestHalf(value: Float): Float = (value * 2).roundToInt() / 2f

/** 2.1 gives 3. */
fun Float.roundUp(): Int = ceil(this).toInt()
